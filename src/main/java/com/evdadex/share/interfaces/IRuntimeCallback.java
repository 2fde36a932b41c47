/*
 * Interface with no methods, so implementers provide nothing.
 */
package com.evdadex.share.interfaces;

public interface IRuntimeCallback {
}
