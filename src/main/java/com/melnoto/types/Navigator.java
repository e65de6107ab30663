package com.melnoto.types;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Callers use this to change screens without knowing which host owns the fragment container.
 */
public interface Navigator {

    /**
     * Selects the animation the implementor applies when it shows the next fragment.
     */
    public enum TransitionType {
        PUSH, SLIDE
    }

    /**
     * @param clazz The fragment to be created.
     * @param isAddToBackStack If is to keep this fragment in the backstack.
     */
    <T> void openFragment(Boolean isAddToBackStack, TransitionType transition, Bundle extras,
            Class<? extends Fragment> clazz);

    /**
     * Navigates to some activity.
     */
    void startIntent(Intent intent);

}
