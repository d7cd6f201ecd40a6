/*
 * Offers two hooks, one to run when online and one to run when offline.
 */
package com.renralia.hrmwbkslite.interfaces;

public interface NetworkAction {

    void whenOnline();

    void whenOffline();
}
