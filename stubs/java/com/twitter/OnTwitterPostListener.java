// Stand-in for the Twitter SDK's OnTwitterPostListener: the answer to a post (state 0 success, 1 cancel, 2 error).
package com.twitter;

public interface OnTwitterPostListener {

    void onPost(int state, String error);
}
