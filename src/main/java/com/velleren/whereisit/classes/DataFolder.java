/*
 * Holds one folder row, an id and a name, convertible to and from the record "id,name": "3,Work"
 * parses to id 3 and name "Work", and toString returns "3,Work".
 */
package com.velleren.whereisit.classes;

public class DataFolder {
    public Integer FolderID;
    public String FolderName;

    public DataFolder(){}

    public DataFolder(Integer pFolderID, String pFolderName) {
        this.FolderID = pFolderID;
        this.FolderName = pFolderName;
    }

    /**
     * A name containing a comma is cut at the comma, and a record with no name after the comma
     * throws.
     */
    public DataFolder(String pFolderCSVRecord){
        String[] tempValues=pFolderCSVRecord.split(",");
        FolderID=Integer.parseInt(tempValues[0]);
        FolderName=tempValues[1];
    }

    @Override
    public String toString() {
        String result="";
        try{
            result=FolderID+",";
            result+=FolderName;
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }
}
