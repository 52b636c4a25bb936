/*
 * Builds the navigation action from the control screen to the help screen, carrying one required
 * boolean, isDestinIndex. getArguments packs that value into a Bundle under the key that
 * HelpFragmentArgs.fromBundle reads, and getActionId names the navigation action resource. Two
 * actions are equal when their isDestinIndex values and action ids match.
 */
package com.mibedor.puppybleclient.fragments;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.mibedor.puppybleclient.R;

import java.util.HashMap;

public class ControlFragmentDirections {
  public static ControlToHelpAction actionControlToHelp(boolean isDestinIndex) {
    return new ControlToHelpAction(isDestinIndex);
  }

  public static class ControlToHelpAction implements NavDirections {
    private final HashMap arguments = new HashMap();
    @SuppressWarnings("unchecked")
    private ControlToHelpAction(boolean isDestinIndex) {
      // The key is always set here, so the containsKey checks below always find it.
      this.arguments.put("isDestinIndex", isDestinIndex);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      // A new Bundle is built on each call, so changes to a returned Bundle do not reach this
      // action.
      Bundle __result = new Bundle();
      if (arguments.containsKey("isDestinIndex")) {
        boolean isDestinIndex = (boolean) arguments.get("isDestinIndex");
        __result.putBoolean("isDestinIndex", isDestinIndex);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.nav_control2help;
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
      ControlToHelpAction that = (ControlToHelpAction) object;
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
      // true counts as 1 and false as 0. With true, the first step gives 31*1+1 = 32, and the
      // action id is mixed in after that.
      result = 31 * result + (getIsDestinIndex() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public String toString() {
      return "NavControl2help(actionId=" + getActionId() + "){"
          + "isDestinIndex=" + getIsDestinIndex()
          +"}";
    }
  }
}
