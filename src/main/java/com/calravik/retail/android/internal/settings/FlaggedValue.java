/*
 * Extends FlaggedStrings with one extra optional value of any type and widens equality and hashing
 * to include it.
 */
package com.calravik.retail.android.internal.settings;

import com.calravik.retail.android.internal.util.Optional;

public final class FlaggedValue<T> extends FlaggedStrings {
  private final Optional<T> value;

  public FlaggedValue(boolean flag, Optional<T> value, Optional<String> first, Optional<String> second) {
    super(flag, first, second);
    this.value = value;
  }

  public final Optional<T> getValue() {
    return this.value;
  }

  @Override
  public final boolean equals(Object o) {
    if(this == o) {
      return true;
    } else if(o != null && FlaggedValue.class == o.getClass()) {
      if(!super.equals(o)) {
        return false;
      } else {
        FlaggedValue that = (FlaggedValue)o;
        Optional ownValue = this.value;
        Optional otherValue = that.value;
        if(ownValue != null) {
          if(!ownValue.equals(otherValue)) {
            return false;
          }
        } else if(otherValue != null) {
          return false;
        }

        return true;
      }
    } else {
      return false;
    }
  }

  @Override
  public final int hashCode() {
    // The parent hash times 31, plus the value's hash or 0 for null. For example, a parent hash of
    // 961 and a null value give 29791.
    int result = super.hashCode() * 31;
    Optional ownValue = this.value;
    result += ownValue != null?ownValue.hashCode():0;
    return result;
  }
}
