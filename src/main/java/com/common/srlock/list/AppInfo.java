package com.common.srlock.list;

/**
 * Holds an app name and a timestamp; both are set by the caller and start as null and 0.
 */
public class AppInfo {

  private String name;
  private long timestamp;

  /**
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * @param timestamp
   *          the timestamp to set
   */
  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  /**
   * @param name
   *          the name to set
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * @return the timestamp
   */
  public long getTimestamp() {
    return timestamp;
  }

}
