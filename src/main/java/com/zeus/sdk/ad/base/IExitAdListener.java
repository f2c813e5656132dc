/*
 * Listener type for exit ads; it declares no methods.
 */
package com.zeus.sdk.ad.base;

public interface IExitAdListener {
}
