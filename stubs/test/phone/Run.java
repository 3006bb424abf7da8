/*
 * Stand-in for a person at the phone. Runs PlayerActivity under Robolectric over the folder of WAV
 * files named as the argument, takes taps typed on standard input, one a line, and after each
 * prints what the phone shows. The end of input closes the app.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galtenor.equalierPro.booster.Equali;
import com.galtenor.equalierPro.booster.PlayerActivity;
import com.galtenor.equalierPro.booster.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Run
{
	public static void main(String[] args)
	{
		System.setProperty("phone.folder", args[0]);
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception
	{
		Phone phone = new Phone(new File(System.getProperty("phone.folder")));
		PlayerActivity screen = phone.launch();
		show(phone, screen);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; )
		{
			String[] tap = line.trim().split("\\s+");
			System.out.println("> " + line.trim());
			try
			{
				tap(phone, screen, tap);
			}
			catch (RuntimeException e)
			{
				System.out.println("cannot: " + e);
				continue;
			}
			show(phone, screen);
		}
		phone.close();
		System.out.println("closed");
	}

	static void tap(Phone phone, PlayerActivity screen, String[] tap) throws Exception
	{
		switch (tap[0])
		{
			case "tap":
				screen.findViewById(screen.getResources().getIdentifier(tap[1], "id", screen.getPackageName())).performClick();
				break;
			case "pick":
				int pos = Integer.parseInt(tap[1]) - 1;
				((ListView) screen.findViewById(R.id.songs)).performItemClick(null, pos, pos);
				break;
			case "seek":
				SeekBar bar = (SeekBar) screen.findViewById(R.id.position);
				int ms = (int) (Double.parseDouble(tap[1]) * 1000);
				bar.setProgress(ms);
				shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, ms, true);
				break;
			case "wait":
				phone.waitFor(Double.parseDouble(tap[1]));
				return;
			case "focus":
				phone.focus(tap[1].equals("gain") ? AudioManager.AUDIOFOCUS_GAIN
						: tap[1].equals("loss") ? AudioManager.AUDIOFOCUS_LOSS
						: tap[1].equals("transient") ? AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
						: tap[1].equals("duck") ? AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK : 0);
				return;
			case "error":
				phone.error();
				return;
			case "shot":
				View window = screen.getWindow().getDecorView();
				Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
				window.draw(new Canvas(bitmap));
				try (OutputStream out = new FileOutputStream(tap[1]))
				{
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("saved " + tap[1]);
				break;
			default:
				throw new IllegalArgumentException("unknown tap " + tap[0]);
		}
		phone.settle();
	}

	static void show(Phone phone, PlayerActivity screen)
	{
		SeekBar position = (SeekBar) screen.findViewById(R.id.position);
		ListView songs = (ListView) screen.findViewById(R.id.songs);
		System.out.println("screen: \"" + text(screen, R.id.song_title) + "\" [" + text(screen, R.id.play) + "] "
				+ text(screen, R.id.time) + " position " + position.getProgress() + "/" + position.getMax()
				+ " shuffle " + (((CheckBox) screen.findViewById(R.id.shuffle)).isChecked() ? "on" : "off"));
		for (int k = 0; k < songs.getCount(); k++)
			System.out.println("  " + (k + 1) + ". " + songs.getItemAtPosition(k));
		NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(notifications).getNotification(1);
		System.out.println(n == null ? "notification: none" : "notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
				+ " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
				+ ((n.flags & Notification.FLAG_ONGOING_EVENT) != 0 ? ", ongoing" : ""));
		System.out.println(Equali.bassBoost == null ? "effects: none" : "effects: bass boost " + on(Equali.bassBoost.getEnabled())
				+ " " + Equali.bassBoost.getRoundedStrength() + ", virtualizer " + on(Equali.virtualizer.getEnabled())
				+ " " + Equali.virtualizer.getRoundedStrength() + ", reverb " + on(Equali.pReverb.getEnabled()));
	}

	static String text(PlayerActivity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String on(boolean enabled)
	{
		return enabled ? "on" : "off";
	}
}
