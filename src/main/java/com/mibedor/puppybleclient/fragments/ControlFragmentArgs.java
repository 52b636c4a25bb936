/*
 * Reads the control screen's arguments out of a navigation Bundle into a private map and returns
 * them through typed getters. fromBundle is the only way to build an instance, since the
 * constructor is private, and it rejects a Bundle that lacks connect_type or connect_name or holds
 * a null connect_name, so every instance holds both keys. equals, hashCode and toString all work
 * through the getters.
 */
package com.mibedor.puppybleclient.fragments;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ControlFragmentArgs implements NavArgs {
  /**
   * Keyed by the same strings the Bundle uses; filled only in fromBundle and not changed after it
   * returns.
   */
  private final HashMap arguments = new HashMap();
  private ControlFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static ControlFragmentArgs fromBundle(Bundle bundle) {
    ControlFragmentArgs __result = new ControlFragmentArgs();
    // Set before any read so that values in the Bundle are unpacked with the class loader that
    // loaded this class.
    bundle.setClassLoader(ControlFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("connect_type")) {
      int connectType;
      connectType = bundle.getInt("connect_type");
      __result.arguments.put("connect_type", connectType);
    } else {
      throw new IllegalArgumentException("Required argument \"connect_type\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("connect_name")) {
      String connectName;
      connectName = bundle.getString("connect_name");
      if (connectName == null) {
        throw new IllegalArgumentException("Argument \"connect_name\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("connect_name", connectName);
    } else {
      throw new IllegalArgumentException("Required argument \"connect_name\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public String getConnectName() {
    return (String) arguments.get("connect_name");
  }

  @SuppressWarnings("unchecked")
  public int getConnectType() {
    // Unboxes the stored Integer; fromBundle guarantees the key is present, so there is always a
    // value to unbox.
    return (int) arguments.get("connect_type");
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
    ControlFragmentArgs that = (ControlFragmentArgs) object;
    if (arguments.containsKey("connect_type") != that.arguments.containsKey("connect_type")) {
      return false;
    }
    if (getConnectType() != that.getConnectType()) {
      return false;
    }
    if (arguments.containsKey("connect_name") != that.arguments.containsKey("connect_name")) {
      return false;
    }
    if (getConnectName() != null ? !getConnectName().equals(that.getConnectName()) : that.getConnectName() != null) {
      return false;
    }
    return true;
  }

  @Override
  @SuppressWarnings("unchecked")
  public int hashCode() {
    int result = 1;
    // For connect_type 2 and connect_name "a" (hash 97): 31*1+2 = 33, then 33*31+97 = 1120.
    result = 31 * result + getConnectType();
    result = 31 * result + (getConnectName() != null ? getConnectName().hashCode() : 0);
    return result;
  }

  @Override
  @SuppressWarnings("unchecked")
  public String toString() {
    return "ControlFragmentArgs{"
        + "connectType=" + getConnectType()
        + ", connectName=" + getConnectName()
        +"}";
  }
}
