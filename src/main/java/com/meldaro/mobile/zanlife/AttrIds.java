/*
 * Declares an empty final class with no fields or methods.
 */
package com.meldaro.mobile.zanlife;

public final class AttrIds {
}
