/*
 * Part of the phone stand-in: reads a PCM WAV file as the phone's media framework would, for its
 * length and for the samples that its audio output plays.
 */
package phone;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

class Wav
{
	final ByteBuffer bytes;
	int channels;
	int rate;
	int bits;
	int data = -1;
	int dataSize;

	/**
	 * Throws IOException, as a phone's player does, for a file that is not a readable PCM WAV.
	 */
	Wav(File file) throws IOException
	{
		bytes = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		if (bytes.limit() < 12 || bytes.getInt(0) != 0x46464952 || bytes.getInt(8) != 0x45564157)
			throw new IOException("not a WAV file: " + file);
		for (int p = 12; p + 8 <= bytes.limit(); p += 8 + bytes.getInt(p + 4) + (bytes.getInt(p + 4) & 1))
		{
			if (bytes.getInt(p) == 0x20746d66)
			{
				channels = bytes.getShort(p + 10);
				rate = bytes.getInt(p + 12);
				bits = bytes.getShort(p + 22);
			}
			else if (bytes.getInt(p) == 0x61746164)
			{
				data = p + 8;
				dataSize = Math.min(bytes.getInt(p + 4), bytes.limit() - data);
			}
		}
		if (data < 0 || channels < 1 || rate < 1 || (bits != 8 && bits != 16))
			throw new IOException("not a PCM WAV file: " + file);
	}

	int frames()
	{
		return dataSize / (channels * bits / 8);
	}

	int durationMs()
	{
		return (int) (frames() * 1000L / rate);
	}

	/**
	 * The first channel of a frame, from -1 to 1; silence past the end.
	 */
	double sample(int frame)
	{
		if (frame >= frames())
			return 0;
		int p = data + frame * channels * bits / 8;
		return bits == 8 ? ((bytes.get(p) & 0xff) - 128) / 128.0 : bytes.getShort(p) / 32768.0;
	}
}
