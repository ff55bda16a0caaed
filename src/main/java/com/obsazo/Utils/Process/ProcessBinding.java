/*
 * Client side of a Messenger link to ProcessBindingService. It binds the calling activity to the
 * service and registers a reply Messenger once connected. It then sends data bundles and passes
 * every incoming message to the registered callbacks. All state is static, so one connection per
 * process is shared by every caller. BindService must come first, and Send drops bundles until
 * onServiceConnected has stored the service Messenger. UnbindService tells the service to drop
 * this client before unbinding.
 */
package com.obsazo.Utils.Process;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;

public class ProcessBinding
{
	/**
	 * Shared by all callers: each call to BindService adds one callback, and UnbindService clears
	 * them all.
	 */
	private static ArrayList<ProcessBindingService.Callback> callbacks = new ArrayList<ProcessBindingService.Callback>();
	
	/**
	 * messenger receives replies through handler; service is the remote end and is set only while
	 * connected.
	 */
	private static Messenger messenger, service;
	private static IncomingHandler handler;
	private static boolean isBound;
	
	public static void Send(Bundle bundle)
	{
		// Until the connection is up there is no service to send to.
		if(!isBound || service == null) { return; }
		
		Message message = Message.obtain(null, ProcessBindingService.MSG_SEND_DATA);
		message.setData(bundle);
		// replyTo lets the service address its answer back to this process.
		message.replyTo = messenger;
		
		try
		{
			service.send(message);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}
	
	public static void BindService(final Activity myActivity, ProcessBindingService.Callback callback)
	{
		BindService(myActivity, callback, ProcessBindingService.class);
	}
	
	public static void BindService(final Activity myActivity, ProcessBindingService.Callback callback, final Class<?> clss)
	{
		callbacks.add(callback);
		
		// isBound is set before the connection actually arrives, so later calls only add their
		// callback and reuse the pending binding.
		if(isBound) { return; }
		
		// The Handler is created on the UI thread, so it is tied to that thread's Looper.
		myActivity.runOnUiThread(new Thread(new Runnable() 
		{
			public void run() 
			{
				handler = new IncomingHandler();
				messenger = new Messenger(handler);
			    Intent intent = new Intent(myActivity, clss);
			    myActivity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
			}
		}));
		
		isBound = true;
	}
	
	public static void UnbindService(Activity activity)
	{
		// Callbacks are cleared even when nothing is bound.
		callbacks.clear();
	
		if(!isBound) { return; }
		
	    if(service != null)
	    {
	        try
	        {
	            // Tells the service to forget this client before the binding goes away. A send
	            // failure is only logged.
	            Message message = Message.obtain(null, ProcessBindingService.MSG_UNREGISTER_CLIENT);
	            message.replyTo = messenger;
	            service.send(message);
	        }
	        catch (RemoteException e)
	        {
	            e.printStackTrace();
	        }
	        service = null;
	    }
	    
	    activity.unbindService(connection);
	    handler = null;
	    messenger = null;
	    isBound = false;
	}
	
	private static ServiceConnection connection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder iservice)
		{
			service = new Messenger(iservice);
			
			try
			{
	            Message message = Message.obtain(null, ProcessBindingService.MSG_REGISTER_CLIENT);
	            // Registering hands the service this side's Messenger. The service answers with
	            // MSG_REGISTER_CLIENT, which reaches every callback through IncomingHandler.
	            message.replyTo = messenger;
	            service.send(message);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className)
		{
			// isBound stays true here, so Send returns quietly until a new connection sets service
			// again.
			service = null;
		}
	};
	
	@SuppressLint("HandlerLeak")
	static class IncomingHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Each known message type is passed with its code to every callback. Only
			// MSG_SEND_DATA carries a bundle, and unknown codes are ignored.
			switch (msg.what)
			{
				case ProcessBindingService.MSG_REGISTER_CLIENT:
					for(int i = 0; i < callbacks.size(); i++)
					{ callbacks.get(i).callBack(ProcessBindingService.MSG_REGISTER_CLIENT, null); }
					break;
					
				case ProcessBindingService.MSG_UNREGISTER_CLIENT:
					for(int i = 0; i < callbacks.size(); i++)
					{ callbacks.get(i).callBack(ProcessBindingService.MSG_UNREGISTER_CLIENT, null); }
					break;
					
				case ProcessBindingService.MSG_SEND_DATA:
					for(int i = 0; i < callbacks.size(); i++)
					{ callbacks.get(i).callBack(ProcessBindingService.MSG_SEND_DATA, msg.getData()); }
					break;
				
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}
}
