/*
 * Declares an empty final class with no members.
 */
package com.valsatia.manage.mPaaS.customApi;

public final class PlaceholderHolder {
}
