/*
 * Empty class with only a no-argument constructor; it holds no state.
 */
package com.evdadex.share.services;

public class AppPrefernce {

    public AppPrefernce() {

    }
}
