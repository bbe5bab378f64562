package com.velleren.whereisit.classes;

public class DataItems {

    public Integer ItemID;
    public Integer FolderID;
    public String ItemName;
    public String ItemNote;
    public String Latitude = "0";
    public String Longitude = "0";
    public Integer Accuracy = 0;
    public String ItemDate;

    public DataItems() {
    }

    public DataItems(Integer id, Integer folder, String name, String note, String lat, String lon, Integer accuracy, String date) {
        this.ItemID = id;
        this.FolderID = folder;
        this.ItemName = name;
        this.ItemNote = note;
        this.Latitude = lat;
        this.Longitude = lon;
        this.Accuracy = accuracy;
        this.ItemDate = date;
    }

    /**
     * Parses the comma-separated form written by toString, in the order id, folder, name, note,
     * latitude, longitude, accuracy, date. A comma in the name shifts every later field; toString
     * writes the note without commas. split drops trailing empty strings, so an empty date leaves
     * fewer than eight fields and throws.
     */
    public DataItems(String itemCSVRecord) {
        String[] values = itemCSVRecord.split(",");
        this.ItemID = Integer.parseInt(values[0]);
        this.FolderID = Integer.parseInt(values[1]);
        this.ItemName = values[2];
        this.ItemNote = values[3];
        this.Latitude = values[4];
        this.Longitude = values[5];
        this.Accuracy = Integer.parseInt(values[6]);
        this.ItemDate = values[7];
    }

    @Override
    public String toString() {
        // Field order must match the parsing constructor. Commas in the note become spaces, as in
        // DataHelper's records. A null Integer field is written as "null", which parseInt cannot
        // read back.
        String sRet = "";
        try {
            sRet = String.valueOf(ItemID) + ",";
            sRet = sRet + String.valueOf(FolderID) + ",";
            sRet = sRet + ItemName + ",";
            sRet = sRet + String.valueOf(ItemNote).replace(",", " ") + ",";
            sRet = sRet + Latitude + ",";
            sRet = sRet + Longitude + ",";
            sRet = sRet + Accuracy + ",";
            sRet = sRet + ItemDate;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sRet;
    }
}
