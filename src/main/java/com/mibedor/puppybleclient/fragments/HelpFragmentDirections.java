/*
 * Builds the navigation action from the help screen to the mobile help screen with two required
 * values, an int type and the boolean isDestinIndex. The factory stores both in a private map.
 * getArguments copies them into a new Bundle under the keys "type" and "isDestinIndex", which are
 * the keys HelpWithMobileFragmentArgs.fromBundle demands, so a Bundle built here passes its
 * checks. equals and hashCode cover both values and the action id.
 */
package com.mibedor.puppybleclient.fragments;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.mibedor.puppybleclient.R;

import java.util.HashMap;

public class HelpFragmentDirections {
  public static HelpToHelpWithMobileAction actionHelpToHelpWithMobile(int type,
      boolean isDestinIndex) {
    return new HelpToHelpWithMobileAction(type, isDestinIndex);
  }

  public static class HelpToHelpWithMobileAction implements NavDirections {
    private final HashMap arguments = new HashMap();
    @SuppressWarnings("unchecked")
    private HelpToHelpWithMobileAction(int type, boolean isDestinIndex) {
      // Both keys are set on construction, so the getters never meet a missing entry and the
      // containsKey guards in getArguments always pass.
      this.arguments.put("type", type);
      this.arguments.put("isDestinIndex", isDestinIndex);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("type")) {
        int type = (int) arguments.get("type");
        __result.putInt("type", type);
      }
      if (arguments.containsKey("isDestinIndex")) {
        boolean isDestinIndex = (boolean) arguments.get("isDestinIndex");
        __result.putBoolean("isDestinIndex", isDestinIndex);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.nav_help2helpWithMobile;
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
      // Compares type, then isDestinIndex, then the action id, and returns false at the first
      // difference.
      HelpToHelpWithMobileAction that = (HelpToHelpWithMobileAction) object;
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
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int hashCode() {
      int result = 1;
      // For type 3 and isDestinIndex true: 31*1+3 = 34, then 34*31+1 = 1055. The action id is then
      // folded in as 1055*31 plus its value.
      result = 31 * result + getType();
      result = 31 * result + (getIsDestinIndex() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public String toString() {
      return "NavHelp2helpWithMobile(actionId=" + getActionId() + "){"
          + "type=" + getType()
          + ", isDestinIndex=" + getIsDestinIndex()
          +"}";
    }
  }
}
