package co.selvevia.poli.base;

import android.view.View;

import androidx.fragment.app.Fragment;

import co.selvevia.poli.R;
import co.selvevia.poli.sharedPreferences.SharedPreferencesManager;

public class BaseFragment extends Fragment {

    public SharedPreferencesManager preferencesManager;
    private View widgetProgress;


    /**
     * Pass the fragment's inflated view. It must contain workingWidget, and this must run before
     * show or hide.
     */
    public void configureWigetProgress(View view){
        widgetProgress = view.findViewById(R.id.workingWidget);
        widgetProgress.bringToFront();
    }

    public void configurePreferencesManager(){
        // getActivity returns null while the fragment is detached.
        preferencesManager = new SharedPreferencesManager(getActivity());
    }

    public void showProgressBar(){
        widgetProgress.setVisibility(View.VISIBLE);
    }

    public void hideProgresBar(){
        widgetProgress.setVisibility(View.GONE);
    }
}
