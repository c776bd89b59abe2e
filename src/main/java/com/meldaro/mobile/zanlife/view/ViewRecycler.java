/*
 * Empty interface with no methods; implementing it adds no behavior.
 */
package com.meldaro.mobile.zanlife.view;

public interface ViewRecycler {
}
