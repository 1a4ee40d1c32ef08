/*
 * Holds the single status string that Gson fills from the view and query endpoints.
 */
package com.zaldavia.wallpapers.datamode;

public class IOResponse {

    private String status;

    public String getStatus() {
        return status;
    }
}
