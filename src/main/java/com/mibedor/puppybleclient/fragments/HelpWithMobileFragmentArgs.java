/*
 * Reads the mobile help screen's two required arguments, the int type and the boolean
 * isDestinIndex, out of a navigation Bundle into a private map. fromBundle checks type first and
 * then isDestinIndex, and throws IllegalArgumentException for whichever is missing first, so any
 * instance it returns holds both. The typed getters, equals, hashCode and toString all read
 * through that map.
 */
package com.mibedor.puppybleclient.fragments;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class HelpWithMobileFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();
  private HelpWithMobileFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static HelpWithMobileFragmentArgs fromBundle(Bundle bundle) {
    HelpWithMobileFragmentArgs __result = new HelpWithMobileFragmentArgs();
    // Set ahead of the reads so Bundle contents are unpacked with the class loader that loaded
    // this class.
    bundle.setClassLoader(HelpWithMobileFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("type")) {
      int type;
      // getInt returns 0 for an absent key, so the containsKey check comes first and a missing key
      // becomes an error rather than a silent 0.
      type = bundle.getInt("type");
      __result.arguments.put("type", type);
    } else {
      throw new IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue");
    }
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
    return (boolean) arguments.get("isDestinIndex");
  }

  @SuppressWarnings("unchecked")
  public int getType() {
    return (int) arguments.get("type");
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
    HelpWithMobileFragmentArgs that = (HelpWithMobileFragmentArgs) object;
    if (arguments.containsKey("type") != that.arguments.containsKey("type")) {
      return false;
    }
    if (getType() != that.getType()) {
      return false;
    }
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
    // For type 3 and isDestinIndex false: 31*1+3 = 34, then 34*31+0 = 1054.
    result = 31 * result + getType();
    result = 31 * result + (getIsDestinIndex() ? 1 : 0);
    return result;
  }

  @Override
  @SuppressWarnings("unchecked")
  public String toString() {
    return "HelpWithMobileFragmentArgs{"
        + "type=" + getType()
        + ", isDestinIndex=" + getIsDestinIndex()
        +"}";
  }
}
