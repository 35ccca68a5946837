// Stand-in for Meta Audience Network SDK: the ad handed to listener callbacks.
package com.facebook.ads;

public interface Ad {
}
