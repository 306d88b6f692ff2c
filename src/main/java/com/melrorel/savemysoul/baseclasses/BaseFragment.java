/*
 * Base for fragments: a short toast shown through the host activity, and a back-press hook that
 * declines by default.
 */
package com.melrorel.savemysoul.baseclasses;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    public void showToast(String toast) {
        Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
    }

    public boolean onBackPressed(){
        return false;
    }
}
