package com.velleren.whereisit.util;

import androidx.fragment.app.Fragment;

/**
 * Advertising parts shared by the screens. The screens load their banner through the AdView in
 * their own layout; BannerFragment is the fragment form of that banner.
 */
public class AdService {
    public static class BannerFragment extends Fragment {
    }
}
