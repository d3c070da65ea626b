// Stand-in for the Facebook Audience Network SDK: nothing is contacted and no ad ever fills.
package com.facebook.ads;

/**
 * An ad of the network, handed to every {@link AdListener} call.
 */
public interface Ad {
}
