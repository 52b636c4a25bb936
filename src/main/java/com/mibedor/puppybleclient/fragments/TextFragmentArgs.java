/*
 * Reads the text screen's single required String argument, name, out of a navigation Bundle.
 * fromBundle throws IllegalArgumentException if the key is absent or maps to null. Any instance it
 * returns therefore holds a non-null name, which the getter, equals, hashCode and toString read.
 */
package com.mibedor.puppybleclient.fragments;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class TextFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();
  private TextFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static TextFragmentArgs fromBundle(Bundle bundle) {
    TextFragmentArgs __result = new TextFragmentArgs();
    // Set before the read so Bundle contents are unpacked with the class loader that loaded this
    // class.
    bundle.setClassLoader(TextFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("name")) {
      String name;
      name = bundle.getString("name");
      // A key mapped to null still passes containsKey, so null is checked separately.
      if (name == null) {
        throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("name", name);
    } else {
      throw new IllegalArgumentException("Required argument \"name\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public String getName() {
    return (String) arguments.get("name");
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
    TextFragmentArgs that = (TextFragmentArgs) object;
    if (arguments.containsKey("name") != that.arguments.containsKey("name")) {
      return false;
    }
    if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null) {
      return false;
    }
    return true;
  }

  @Override
  @SuppressWarnings("unchecked")
  public int hashCode() {
    int result = 1;
    // The result is the name's hash plus 31; for example, name "a" (hash 97) gives 31*1+97 = 128.
    result = 31 * result + (getName() != null ? getName().hashCode() : 0);
    return result;
  }

  @Override
  @SuppressWarnings("unchecked")
  public String toString() {
    return "TextFragmentArgs{"
        + "name=" + getName()
        +"}";
  }
}
