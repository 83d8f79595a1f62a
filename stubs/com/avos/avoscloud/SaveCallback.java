// Stand-in for the AVOS Cloud push SDK (com.avos.avoscloud.SaveCallback): result of a save made in
// the background; e is null on success.
package com.avos.avoscloud;

public abstract class SaveCallback {

    public abstract void done(AVException e);
}
