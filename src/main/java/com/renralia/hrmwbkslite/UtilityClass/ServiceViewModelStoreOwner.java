/*
 * Gives code that is neither an Activity nor a Fragment its own ViewModelStore, so ViewModels
 * created against this owner live until clear() is called.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

public class ServiceViewModelStoreOwner implements ViewModelStoreOwner {
    private ViewModelStore viewModelStore;

    public ServiceViewModelStoreOwner() {
        viewModelStore = new ViewModelStore();
    }

    @Override
    public ViewModelStore getViewModelStore() {
        return viewModelStore;
    }


    // Clear the ViewModelStore
    public void clear() {
        viewModelStore.clear();
    }
}
