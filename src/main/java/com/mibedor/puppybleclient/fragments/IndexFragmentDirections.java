/*
 * Builds the two navigation actions that leave the index screen. One goes to the control screen
 * with connect_type and connect_name, and the other goes to the help screen with isDestinIndex.
 * Each action stores its values in a private map at construction and copies them into a new Bundle
 * in getArguments. It uses the keys that ControlFragmentArgs.fromBundle and
 * HelpFragmentArgs.fromBundle read back. getActionId picks the navigation action resource, and
 * equals and hashCode include it alongside the arguments.
 */
package com.mibedor.puppybleclient.fragments;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.mibedor.puppybleclient.R;

import java.util.HashMap;

public class IndexFragmentDirections {
  /**
   * connectName must not be null; the constructor throws IllegalArgumentException if it is.
   */
  public static IndexToControlAction actionIndexToControl(int connectType, String connectName) {
    return new IndexToControlAction(connectType, connectName);
  }

  public static IndexToHelpAction actionIndexToHelp(boolean isDestinIndex) {
    return new IndexToHelpAction(isDestinIndex);
  }

  public static class IndexToControlAction implements NavDirections {
    /**
     * Holds connect_type as an Integer and connect_name as a String, under the same keys the
     * Bundle uses.
     */
    private final HashMap arguments = new HashMap();
    @SuppressWarnings("unchecked")
    private IndexToControlAction(int connectType, String connectName) {
      // Checked here so that a null name fails when the action is created, not later when
      // ControlFragmentArgs.fromBundle on the receiving side would reject it.
      if (connectName == null) {
        throw new IllegalArgumentException("Argument \"connect_name\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("connect_type", connectType);
      this.arguments.put("connect_name", connectName);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      // Built fresh on each call. The int goes in with putInt and the name with putString,
      // matching the getInt and getString reads in ControlFragmentArgs.
      Bundle __result = new Bundle();
      if (arguments.containsKey("connect_type")) {
        int connectType = (int) arguments.get("connect_type");
        __result.putInt("connect_type", connectType);
      }
      if (arguments.containsKey("connect_name")) {
        String connectName = (String) arguments.get("connect_name");
        __result.putString("connect_name", connectName);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.nav_index2control;
    }

    @SuppressWarnings("unchecked")
    public String getConnectName() {
      return (String) arguments.get("connect_name");
    }

    @SuppressWarnings("unchecked")
    public int getConnectType() {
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
      IndexToControlAction that = (IndexToControlAction) object;
      if (arguments.containsKey("connect_type") != that.arguments.containsKey("connect_type")) {
        return false;
      }
      if (getConnectType() != that.getConnectType()) {
        return false;
      }
      if (arguments.containsKey("connect_name") != that.arguments.containsKey("connect_name")) {
        return false;
      }
      // Compares names with String.equals and treats two null names as equal. Because of the
      // constructor check, a stored name is not null.
      if (getConnectName() != null ? !getConnectName().equals(that.getConnectName()) : that.getConnectName() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int hashCode() {
      int result = 1;
      // For connectType 1 and connectName "a" (hash 97): 31*1+1 = 32, then 32*31+97 = 1089. The
      // action id is then added after multiplying by 31.
      result = 31 * result + getConnectType();
      result = 31 * result + (getConnectName() != null ? getConnectName().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public String toString() {
      return "NavIndex2control(actionId=" + getActionId() + "){"
          + "connectType=" + getConnectType()
          + ", connectName=" + getConnectName()
          +"}";
    }
  }

  public static class IndexToHelpAction implements NavDirections {
    private final HashMap arguments = new HashMap();
    @SuppressWarnings("unchecked")
    private IndexToHelpAction(boolean isDestinIndex) {
      // Always set, so getArguments always writes isDestinIndex and the getter always finds a
      // value.
      this.arguments.put("isDestinIndex", isDestinIndex);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      // HelpFragmentArgs.fromBundle reads this same key and throws if it is absent.
      Bundle __result = new Bundle();
      if (arguments.containsKey("isDestinIndex")) {
        boolean isDestinIndex = (boolean) arguments.get("isDestinIndex");
        __result.putBoolean("isDestinIndex", isDestinIndex);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.nav_index2help;
    }

    @SuppressWarnings("unchecked")
    public boolean getIsDestinIndex() {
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
      IndexToHelpAction that = (IndexToHelpAction) object;
      if (arguments.containsKey("isDestinIndex") != that.arguments.containsKey("isDestinIndex")) {
        return false;
      }
      if (getIsDestinIndex() != that.getIsDestinIndex()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int hashCode() {
      int result = 1;
      // true contributes 1 and false contributes 0, so the partial result is 32 or 31 before the
      // action id is mixed in.
      result = 31 * result + (getIsDestinIndex() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public String toString() {
      return "NavIndex2help(actionId=" + getActionId() + "){"
          + "isDestinIndex=" + getIsDestinIndex()
          +"}";
    }
  }
}
