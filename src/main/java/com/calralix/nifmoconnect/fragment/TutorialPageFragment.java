/*
 * Shows a single tutorial page whose layout resource id arrives through the fragment arguments. If
 * the inflated layout contains back or next buttons, their clicks are passed to the parent
 * TutorialFragment, which moves its pager. That only works when this fragment is a child of
 * TutorialFragment, as that fragment's pager adapter creates it; otherwise clicks do nothing.
 */
package com.calralix.nifmoconnect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.calralix.nifmoconnect.R;

public class TutorialPageFragment extends Fragment {

    private static final String ARG_LAYOUT_RESOURCE_ID = "ARG_LAYOUT_RESOURCE_ID";

    private int mLayoutResID;

    public TutorialPageFragment() {
        // Required empty public constructor
    }

    /**
     * Kept separate from newInstance so the same argument bundle can be built without creating a
     * fragment.
     */
    public static Bundle newArguments(int layoutResId) {
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_RESOURCE_ID, layoutResId);
        return args;
    }

    public static TutorialPageFragment newInstance(int layoutResId) {
        TutorialPageFragment fragment = new TutorialPageFragment();
        fragment.setArguments(newArguments(layoutResId));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // The id stays 0 when there are no arguments or the key is missing. onCreateView needs
            // a real layout id, so create instances through newInstance.
            mLayoutResID = args.getInt(ARG_LAYOUT_RESOURCE_ID, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(mLayoutResID, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button btnBack = (Button) view.findViewById(R.id.buttonBack);
        Button btnNext = (Button) view.findViewById(R.id.buttonNext);

        // A page layout may leave out either button; findViewById then returns null and that
        // button simply gets no listener.
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateBack();
                }
            });
        }

        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateNext();
                }
            });
        }
    }

    public void navigateBack() {
        TutorialFragment fragment = getTutorialFragment();
        if (fragment != null) {
            fragment.navigatePageBack();
        }
    }

    public void navigateNext() {
        TutorialFragment fragment = getTutorialFragment();
        if (fragment != null) {
            fragment.navigatePageNext();
        }
    }

    /**
     * Returns null when the parent is missing or is not a TutorialFragment, which turns both
     * navigate methods into no-ops.
     */
    private TutorialFragment getTutorialFragment() {
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof TutorialFragment) {
            return (TutorialFragment) parent;
        }
        return null;
    }
}
