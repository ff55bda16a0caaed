/*
 * Service end of the Messenger link. It accepts a registering client and replies to confirm the
 * registration. For each data bundle it receives, it can start an activity or call a static method
 * named in the bundle, and then it passes the bundle to local callbacks. Fields are static, so
 * Send and BindService work from anywhere in the service's process. onCreate must run before any
 * message is handled, because it sets context and messenger.
 */
package com.obsazo.Utils.Process;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class ProcessBindingService extends Service
{
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_SEND_DATA = 3;
	    
	/**
	 * Only the most recent registering client's reply Messenger is kept, and Send targets it.
	 */
	private static Messenger client;
	private static boolean isBound;
	
	private static Messenger messenger;
	private static ArrayList<Callback> callbacks = new ArrayList<Callback>();
	
	private static Context context;
	
	public static void Send(Bundle bundle)
	{
		// Nothing is sent until a client has registered through MSG_REGISTER_CLIENT.
		if(!isBound) { return; }

		Message message = Message.obtain(null, MSG_SEND_DATA);
		message.setData(bundle);
		message.replyTo = messenger;
		
		try
		{
			client.send(message);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}
	
	public static void BindService(Callback callback)
	{
		callbacks.add(callback);
		// A callback added after a client has registered is told of that registration at once, so
		// it doesn't miss the event.
		if(isBound) { callback.callBack(MSG_REGISTER_CLIENT, null); }
	}
	
	public static void UnbindService(Callback callback)
	{
		// Removal uses equals, so the same Callback instance given to BindService must be passed
		// here.
		callbacks.remove(callback);
	}
	
	public static void UnbindService()
	{
		callbacks.clear();
	}
	
    static class IncomingHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            	case MSG_REGISTER_CLIENT:
            		client = msg.replyTo;
            		isBound = true;
            		
        			// The confirmation reply lets the client's handler notify its own callbacks.
        			try { client.send(Message.obtain(null, MSG_REGISTER_CLIENT)); }
        			catch (RemoteException e) { e.printStackTrace(); }
        			
            		for(int i = 0; i < callbacks.size(); i++)
            		{ callbacks.get(i).callBack(MSG_REGISTER_CLIENT, null); }
            		break;
            		
            	case MSG_UNREGISTER_CLIENT:
            		client = null;
            		isBound = false;
            		
            		for(int i = 0; i < callbacks.size(); i++)
            		{ callbacks.get(i).callBack(MSG_UNREGISTER_CLIENT, null); }
            		// After they are notified, every local callback is dropped, so later users
            		// must call BindService again.
            		ProcessBindingService.UnbindService();
            		break;
                    
                case MSG_SEND_DATA:
                	Bundle data = msg.getData();
                	
                	// Contextual data processing goes on here
                	if(data.containsKey("START_ACTIVITY"))
                	{
                		Class<?> clss;
                		// START_ACTIVITY must hold a fully qualified class name. If the class
                		// can't be loaded, the message ends here and callbacks are not told.
                		try { clss = Class.forName(data.getString("START_ACTIVITY")); }
                		catch (ClassNotFoundException e)
                		{ e.printStackTrace(); super.handleMessage(msg); return; }
                		
                		Intent intent = new Intent(ProcessBindingService.context, clss);
                		// NEW_TASK is needed because the start comes from the service context.
                		// CLEAR_TOP closes any activities above an instance already in the task.
                		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                		ProcessBindingService.context.startActivity(intent);
                	}
                	else if(data.containsKey("CALL_CLASS") && data.containsKey("CALL_METHOD"))
                	{
                		// The named method must be public and static and take a single Context: a
                		// bundle naming class X and method m runs X.m(context). Any reflection
                		// failure is only logged, and processing continues.
                		try
                		{ Class.forName(data.getString("CALL_CLASS")).getMethod(data.getString("CALL_METHOD"), Context.class).invoke(null, ProcessBindingService.context); }
                		catch (ClassNotFoundException e)
                		{ e.printStackTrace(); }
						catch (NoSuchMethodException e)
						{ e.printStackTrace(); }
						catch (IllegalAccessException e)
						{ e.printStackTrace(); }
						catch (IllegalArgumentException e)
						{ e.printStackTrace(); }
						catch (InvocationTargetException e)
						{ e.printStackTrace(); }
                	}
                	
            		// Callbacks get the bundle whether or not either key was present, and after
            		// any activity start or method call.
            		for(int i = 0; i < callbacks.size(); i++)
            		{ callbacks.get(i).callBack(MSG_SEND_DATA, msg.getData()); }
                    break;
                    
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
    
    @Override
    public void onCreate()
    {
    	context = this;
        // The Messenger wraps the handler that processes client messages, and onBind returns its
        // binder to every binding client.
        messenger = new Messenger(new IncomingHandler());
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return messenger.getBinder();
    }
    
    public interface Callback
    {
		public void callBack(int  messageType, Bundle data);
    }
}
