/*
 * Reads the single required boolean isDestinIndex for the help screen out of a navigation Bundle.
 * fromBundle throws IllegalArgumentException when the key is absent, so every instance it returns
 * holds the value, and the getter, equals, hashCode and toString rely on that.
 */
package com.mibedor.puppybleclient.fragments;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class HelpFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();
  private HelpFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static HelpFragmentArgs fromBundle(Bundle bundle) {
    HelpFragmentArgs __result = new HelpFragmentArgs();
    // Set before reading so the Bundle unpacks its contents with the class loader that loaded this
    // class.
    bundle.setClassLoader(HelpFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("isDestinIndex")) {
      boolean isDestinIndex;
      isDestinIndex = bundle.getBoolean("isDestinIndex");
      __result.arguments.put("isDestinIndex", isDestinIndex);
    } else {
      throw new IllegalArgumentException("Required argument \"isDestinIndex\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public boolean getIsDestinIndex() {
    // Unboxes the Boolean stored by fromBundle. The key is always present because the private
    // constructor is only reached through fromBundle.
    return (boolean) arguments.get("isDestinIndex");
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    HelpFragmentArgs that = (HelpFragmentArgs) object;
    if (arguments.containsKey("isDestinIndex") != that.arguments.containsKey("isDestinIndex")) {
      return false;
    }
    if (getIsDestinIndex() != that.getIsDestinIndex()) {
      return false;
    }
    return true;
  }

  @Override
  @SuppressWarnings("unchecked")
  public int hashCode() {
    int result = 1;
    // Yields 32 for true and 31 for false.
    result = 31 * result + (getIsDestinIndex() ? 1 : 0);
    return result;
  }

  @Override
  @SuppressWarnings("unchecked")
  public String toString() {
    return "HelpFragmentArgs{"
        + "isDestinIndex=" + getIsDestinIndex()
        +"}";
  }
}
