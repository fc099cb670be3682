/*
 * A loading dialog with a frame animation that counts nested show calls, so that only the last
 * matching dismiss closes it. The first show starts the animation and a 30 second timer thread;
 * later shows only raise the count. The timer posts a single dismiss to the main thread, so with
 * nested shows it only lowers the count by one.
 */
package com.cymetro.mondeerscale.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;

/**
 * 显示的时候就调用show();隐藏的时候就调用dismiss()，
 * */

public class WaitingDialog extends Dialog{
	AnimationDrawable animation;
	private TextView messageText;
	private ImageView waitingImage;
	private Context context;
	private Thread timeoutThread;
	/** 当前未配对 dismiss() 的 show() 调用次数 */
	int showCount = 0;
	public WaitingDialog(Context context)
	{
		super(context,R.style.dialog);
		this.setContentView(R.layout.running_animation_layout);
		this.context = context;
		waitingImage = (ImageView) findViewById(R.id.iv_waiting_dialog_show);
		messageText = (TextView) findViewById(R.id.text);
		animation = (AnimationDrawable)waitingImage.getBackground();
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void dismiss() {
		try 
		{
			// With nested shows and a count of 3, the first two dismiss calls just count down and
			// the third closes the dialog.
			if(showCount > 1)
			{
				showCount--;
				return;
			}
			if(isShowing())
			{
				showCount--;
				super.dismiss();
				// Interrupting the pending timer ends its sleep with InterruptedException, so it
				// never posts a later dismiss.
				if(timeoutThread != null && timeoutThread.isAlive())
				timeoutThread.interrupt();
				animation.stop();
				waitingImage.clearAnimation();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private boolean cancelable = true;
	@Override
	public void show() 
	{
		// Resets the message text on every call, including nested ones.
		messageText.setText(App.getInstance().getString(R.string.pulldown_header_jiaZaiZhong)+"...");
		try {
			if(!isShowing())
			{
				showCount = 1;
				// Posted to the view's queue, so it runs after super.show below.
				waitingImage.post(new Runnable()
				{
					@Override
					public void run() 
					{
						animation.start();
					}
				});
				// 30 秒后自动关闭
				timeoutThread = new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						try 
						{
							Thread.sleep(30*1000);
							// The timer compares itself with the current timeoutThread, so a timer
							// left over from an earlier showing cannot close a later one.
							final Thread self = Thread.currentThread();
							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									if(timeoutThread == self)
										dismiss();
								}
							});
						} 
						catch (InterruptedException e) 
						{
							Log.e("myProgressDialog", "终止延时关闭线程");
						}
					}
				});
				timeoutThread.start();
				super.show();
			}
			else
				showCount ++;
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

}
