// Stand-in for the Facebook SDK (not served here): the common type of what a ShareDialog shows.
package com.facebook.share.model;

public abstract class ShareContent {
}
