/*
 * An immutable value made of a boolean flag and two optional strings. equals and hashCode are
 * defined over all three fields, so instances behave consistently as map keys and set members.
 */
package com.calravik.retail.android.internal.settings;

import com.calravik.retail.android.internal.util.Optional;

public class FlaggedStrings {
  private final boolean flag;
  private final Optional<String> first;
  private final Optional<String> second;

  public FlaggedStrings(boolean flag, Optional<String> first, Optional<String> second) {
    this.flag = flag;
    this.first = first;
    this.second = second;
  }

  public final boolean getFlag() {
    return this.flag;
  }

  public final Optional<String> getFirst() {
    return this.first;
  }

  public final Optional<String> getSecond() {
    return this.second;
  }

  @Override
  public boolean equals(Object o) {
    if(this == o) {
      return true;
    } else if(o != null && this.getClass() == o.getClass()) {
      FlaggedStrings that = (FlaggedStrings)o;
      if(this.flag != that.flag) {
        return false;
      } else {
        Optional other = this.second;
        if(other != null) {
          if(!other.equals(that.second)) {
            return false;
          }
        } else if(that.second != null) {
          return false;
        }

        other = this.first;
        Optional other1 = that.first;
        if(other != null) {
          if(!other.equals(other1)) {
            return false;
          }
        } else if(other1 != null) {
          return false;
        }

        return true;
      }
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Example: flag true with both fields null gives (1 * 31 + 0) * 31 + 0 = 961.
    int result = this.flag?1:0;
    result = 31 * result + (this.first != null?this.first.hashCode():0);
    result = 31 * result + (this.second != null?this.second.hashCode():0);
    return result;
  }
}
