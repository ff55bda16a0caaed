/*
 * Groups an activity, a callback, an index and a string array as public mutable fields, storing
 * the references given to the constructor, for use inside this package.
 */
package com.obsazo.Utils;

import android.app.Activity;

import com.obsazo.Utils.Callbacks.GenericCallback;

class RequestObject
{
    public Activity currentActivity;
    public GenericCallback callback;
    public int index;
    public String[] permissions;

    public RequestObject(Activity _currentActivity, GenericCallback _callback, int _index, String[] _permissions)
    {
        currentActivity = _currentActivity;
        callback = _callback;
        index = _index;
        permissions = _permissions;
    }
}
