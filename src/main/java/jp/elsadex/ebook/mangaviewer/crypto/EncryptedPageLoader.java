/*
 * Loads a key file and a page data file from the app's assets, checks the key file, and decodes
 * single pages as Bitmaps. loadKey reads the whole key file into keyData and accepts it only if
 * its version byte and flag check pass. decodeBitmap then runs findEntry, which decrypts a lookup
 * table held inside keyData and finds the record whose SHA digest matches the entry name. That
 * record gives an offset and size in the data asset; the page bytes at that spot are AES-CBC
 * decrypted in place and handed to BitmapFactory. keyData is filled only by loadKey, so loadKey
 * must be called first; until then every helper that reads keyData returns null or -1, and
 * decodeBitmap returns null.
 */
package jp.elsadex.ebook.mangaviewer.crypto;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptedPageLoader {
	/**
	 * Data asset, opened again for each decodeBitmap call and read from its start up to the
	 * entry's offset.
	 */
	private static final String COMICDATA_PATH = "OEBPS/img/comicdata.dat";
	/**
	 * Key asset, read in full by loadKey into keyData.
	 */
	private static final String COMICKEY_PATH = "OEBPS/img/comickey.lic";
	/**
	 * readKeyVersion must return exactly this value; loadKey and findEntry both check it before
	 * using keyData.
	 */
	private static final int COMICKEY_VERSION = 1;

	/**
	 * The constructor's value is replaced in loadKey by the stream's available() count, which then
	 * sizes keyData.
	 */
	private int keyFileSize;
	/**
	 * Only KeySource.RESOURCE is handled; loadKey fails for any other value, and decodeBitmap then
	 * leaves its result null.
	 */
	private KeySource source;
	/**
	 * Holds every byte of the key file; null until loadKey has read a stream. Positions, masks and
	 * the encrypted table are all read from it.
	 */
	private byte[] keyData;
	private Context context;

	/**
	 * Entries are ints but are cast to byte when copied into an IV, so values above 127 become
	 * negative bytes. Single entries also feed index and mask arithmetic in readFlag, findEntry
	 * and decodeBitmap.
	 */
	private final int[] byteTable = { 12, 135, 170, 236, 240, 236, 216, 4,
			161, 70, 209, 154, 107, 233, 22, 210, 102, 36, 14, 169, 145, 86,
			246, 149, 212, 236, 194, 53, 24, 175, 171, 163, 99, 102, 117, 122,
			202, 88, 159, 82, 114, 183, 240, 172, 73, 94, 65, 64, 20, 51, 128,
			181, 15, 226, 33, 88, 49, 111, 31, 113, 189, 84, 41, 115, 122, 164,
			170, 205, 254, 205, 139, 18, 208, 146, 229, 139, 33, 18, 77, 71,
			91, 228, 178, 129, 90, 158, 88, 23, 134, 228, 223, 83, 15, 45, 214,
			56, 104, 59, 193, 222, 172, 97, 227, 111, 234, 237, 180, 133, 163,
			202, 0, 13, 164, 83, 43, 168, 8, 21, 45, 245, 65, 225, 0, 2, 115,
			65, 85, 164, 56, 205, 25, 224, 46, 246, 177, 63, 56, 74, 177, 3,
			202, 181, 135, 197, 167, 225, 44, 137, 231, 82, 31, 76, 102, 44,
			118, 110, 57, 81, 83, 201, 77, 91, 26, 163, 48, 155, 124, 99, 247,
			198, 172, 114, 116, 212, 97, 42, 230, 176, 148, 181, 136, 147, 240,
			16, 235, 231, 209, 109, 167, 199, 226, 201, 215, 94, 51, 221, 219,
			210, 222, 50, 253, 101, 27, 120, 211, 163, 124, 47, 245, 69, 140,
			88, 79, 230, 229, 138, 104, 34, 46, 66, 87, 84, 46, 202, 197, 103,
			41, 8, 21, 16, 64, 72, 80, 139, 161, 249, 56, 36, 115, 216, 90, 38,
			116, 9, 87, 65, 131, 72, 25, 38, 61, 88, 65, 195, 26, 1 };

	/**
	 * Read only to adjust accumulator.
	 */
	private static final float[] msField = new float[] { 16.0F, 181.0F,
			64.0F, 139.0F, 247.0F, 3.0F, 177.0F, 121.0F, 241.0F, 117.0F, 9.0F,
			1.0F, 217.0F, 34.0F, 170.0F, 44.0F, 107.0F, 238.0F, 35.0F, 158.0F,
			111.0F, 196.0F, 35.0F, 184.0F, 146.0F, 36.0F, 191.0F, 68.0F, 209.0F,
			178.0F, 15.0F, 145.0F, 232.0F, 226.0F, 19.0F, 246.0F, 159.0F, 51.0F,
			223.0F, 186.0F, 235.0F, 100.0F, 228.0F, 140.0F, 223.0F, 14.0F,
			20.0F, 207.0F, 133.0F, 52.0F, 48.0F, 210.0F, 188.0F, 159.0F, 58.0F,
			187.0F, 83.0F, 100.0F, 40.0F, 222.0F, 65.0F, 249.0F, 134.0F, 60.0F,
			127.0F, 221.0F, 230.0F, 194.0F, 171.0F, 218.0F, 205.0F, 20.0F,
			95.0F, 173.0F, 12.0F, 180.0F, 193.0F, 157.0F, 85.0F, 26.0F, 187.0F,
			76.0F, 228.0F, 9.0F, 71.0F, 49.0F, 6.0F, 220.0F, 213.0F, 2.0F,
			227.0F, 117.0F, 120.0F, 129.0F, 236.0F, 161.0F, 171.0F, 245.0F,
			208.0F, 219.0F, 146.0F, 233.0F, 108.0F, 90.0F, 209.0F, 150.0F,
			72.0F, 45.0F, 170.0F, 179.0F, 157.0F, 185.0F, 175.0F, 131.0F,
			85.0F, 28.0F, 51.0F, 242.0F, 225.0F, 174.0F, 154.0F, 236.0F, 68.0F,
			20.0F, 43.0F, 88.0F, 62.0F, 78.0F, 195.0F, 124.0F, 133.0F, 103.0F,
			103.0F, 127.0F, 175.0F, 12.0F, 119.0F, 46.0F, 73.0F, 176.0F, 31.0F,
			93.0F, 61.0F, 44.0F, 183.0F, 91.0F, 14.0F, 41.0F, 14.0F, 37.0F,
			63.0F, 14.0F, 30.0F, 113.0F, 71.0F, 252.0F, 164.0F, 239.0F, 86.0F,
			81.0F, 235.0F, 248.0F, 146.0F, 43.0F, 10.0F, 163.0F, 178.0F, 44.0F,
			71.0F, 235.0F, 84.0F, 14.0F, 189.0F, 242.0F, 117.0F, 120.0F,
			123.0F, 200.0F, 208.0F, 72.0F, 84.0F, 252.0F, 3.0F, 168.0F, 155.0F,
			237.0F, 249.0F, 191.0F, 123.0F, 88.0F, 171.0F, 199.0F, 219.0F,
			224.0F, 57.0F, 119.0F, 39.0F, 135.0F, 233.0F, 125.0F, 81.0F,
			100.0F, 116.0F, 218.0F, 92.0F, 107.0F, 11.0F, 149.0F, 109.0F,
			195.0F, 98.0F, 213.0F, 31.0F, 255.0F, 120.0F, 13.0F, 212.0F,
			238.0F, 85.0F, 16.0F, 222.0F, 180.0F, 213.0F, 61.0F, 72.0F, 213.0F,
			168.0F, 147.0F, 97.0F, 49.0F, 133.0F, 254.0F, 88.0F, 255.0F, 14.0F,
			225.0F, 59.0F, 201.0F, 18.0F, 60.0F, 40.0F, 198.0F, 106.0F, 95.0F,
			139.0F, 240.0F, 236.0F, 138.0F, 100.0F, 53.0F, 95.0F, 207.0F,
			44.0F, 31.0F, 49.0F, 90.0F, 173.0F, 147.0F, 43.0F, 149.0F, 16.0F,
			232.0F, 74.0F, 149.0F, 103.0F, 231.0F, 125.0F, 92.0F, 45.0F, 50.0F,
			170.0F, 11.0F, 130.0F, 31.0F, 128.0F, 141.0F, 31.0F, 165.0F, 89.0F,
			219.0F, 74.0F, 90.0F, 223.0F, 208.0F, 117.0F, 42.0F, 160.0F, 61.0F,
			47.0F, 81.0F, 137.0F, 1.0F, 123.0F, 93.0F, 254.0F, 85.0F, 82.0F,
			121.0F, 154.0F, 187.0F, 141.0F, 14.0F, 155.0F, 33.0F, 198.0F,
			119.0F, 213.0F, 172.0F, 166.0F, 71.0F, 179.0F, 219.0F, 51.0F,
			235.0F, 40.0F, 247.0F, 65.0F, 116.0F, 225.0F, 37.0F, 219.0F,
			168.0F, 225.0F, 45.0F, 233.0F, 207.0F, 232.0F, 67.0F, 181.0F,
			145.0F, 199.0F, 76.0F, 23.0F, 124.0F, 101.0F, 234.0F, 128.0F,
			205.0F, 110.0F, 10.0F, 43.0F, 196.0F, 137.0F, 199.0F, 13.0F,
			179.0F, 42.0F, 63.0F, 158.0F, 59.0F, 163.0F, 49.0F, 248.0F, 199.0F,
			254.0F, 130.0F, 227.0F, 85.0F, 220.0F, 187.0F, 52.0F, 89.0F, 71.0F,
			204.0F, 167.0F, 78.0F, 178.0F, 255.0F, 175.0F, 22.0F, 251.0F,
			211.0F, 180.0F, 208.0F, 123.0F, 236.0F, 152.0F, 108.0F, 249.0F,
			218.0F, 120.0F, 3.0F, 207.0F, 121.0F, 176.0F, 50.0F, 98.0F, 123.0F,
			139.0F, 230.0F, 83.0F, 142.0F, 63.0F, 54.0F, 53.0F, 62.0F, 145.0F,
			74.0F, 104.0F, 142.0F, 90.0F, 51.0F, 96.0F, 151.0F, 242.0F, 129.0F,
			52.0F, 59.0F, 233.0F, 91.0F, 146.0F, 35.0F, 243.0F, 237.0F, 148.0F,
			96.0F, 81.0F, 183.0F, 95.0F, 134.0F, 168.0F, 178.0F, 90.0F, 147.0F,
			4.0F, 156.0F, 134.0F, 39.0F, 155.0F, 126.0F, 234.0F, 114.0F,
			214.0F, 230.0F, 170.0F, 198.0F, 214.0F, 243.0F, 20.0F, 116.0F,
			98.0F, 151.0F, 112.0F, 101.0F, 178.0F, 34.0F, 29.0F, 84.0F, 144.0F,
			62.0F, 192.0F, 242.0F, 89.0F, 250.0F, 38.0F, 222.0F, 57.0F, 21.0F,
			214.0F, 102.0F, 192.0F, 247.0F, 102.0F, 109.0F, 117.0F, 231.0F,
			104.0F, 245.0F, 127.0F, 108.0F, 236.0F, 28.0F, 66.0F, 198.0F,
			228.0F, 232.0F, 85.0F, 247.0F, 76.0F, 205.0F, 130.0F, 111.0F,
			146.0F, 71.0F, 238.0F, 139.0F, 166.0F, 238.0F, 100.0F, 197.0F,
			133.0F, 33.0F, 230.0F, 88.0F, 202.0F, 96.0F, 44.0F, 139.0F, 87.0F,
			208.0F, 68.0F, 227.0F, 189.0F, 107.0F, 87.0F, 193.0F, 205.0F,
			142.0F, 17.0F, 142.0F, 178.0F, 22.0F, 12.0F, 8.0F, 88.0F, 50.0F,
			140.0F, 94.0F, 247.0F, 11.0F, 149.0F, 75.0F, 210.0F, 97.0F, 139.0F,
			117.0F, 137.0F, 128.0F, 204.0F, 198.0F, 108.0F, 208.0F, 118.0F,
			194.0F, 219.0F, 39.0F, 190.0F, 78.0F, 3.0F, 208.0F, 188.0F, 124.0F,
			134.0F, 7.0F, 20.0F, 205.0F, 217.0F, 167.0F, 238.0F, 206.0F,
			140.0F, 63.0F, 254.0F, 34.0F, 174.0F, 225.0F, 59.0F, 246.0F, 77.0F,
			204.0F, 103.0F, 97.0F, 252.0F, 180.0F, 135.0F, 105.0F, 29.0F,
			102.0F, 247.0F, 87.0F, 76.0F, 245.0F, 127.0F, 24.0F, 109.0F, 83.0F,
			0.0F, 23.0F, 89.0F, 236.0F, 173.0F, 111.0F, 91.0F, 145.0F, 218.0F,
			39.0F, 147.0F, 137.0F, 188.0F, 225.0F, 80.0F, 10.0F, 80.0F, 149.0F,
			87.0F, 224.0F, 59.0F, 208.0F, 224.0F, 250.0F, 40.0F, 202.0F,
			181.0F, 202.0F, 225.0F, 169.0F, 41.0F, 215.0F, 65.0F, 154.0F,
			242.0F, 40.0F, 98.0F, 119.0F, 150.0F, 134.0F, 246.0F, 142.0F,
			75.0F, 157.0F, 155.0F, 102.0F, 131.0F, 231.0F, 255.0F, 60.0F,
			175.0F, 42.0F, 192.0F, 16.0F, 86.0F, 153.0F, 25.0F, 15.0F, 54.0F,
			145.0F, 111.0F, 196.0F, 38.0F, 128.0F, 89.0F, 94.0F, 237.0F,
			128.0F, 42.0F, 225.0F, 219.0F, 116.0F, 204.0F, 140.0F, 143.0F,
			192.0F, 124.0F, 177.0F, 74.0F, 14.0F, 180.0F, 1.0F, 125.0F, 152.0F,
			41.0F, 13.0F, 79.0F, 194.0F, 37.0F, 92.0F, 9.0F, 168.0F, 232.0F,
			4.0F, 4.0F, 98.0F, 48.0F, 208.0F, 121.0F, 122.0F, 158.0F, 194.0F,
			124.0F, 137.0F, 128.0F, 140.0F, 28.0F, 150.0F, 83.0F, 158.0F,
			101.0F, 207.0F, 16.0F, 212.0F, 109.0F, 63.0F, 131.0F, 90.0F, 82.0F,
			183.0F, 27.0F, 117.0F, 57.0F, 57.0F, 85.0F, 150.0F, 80.0F, 22.0F,
			74.0F, 129.0F, 139.0F, 197.0F, 176.0F, 101.0F, 23.0F, 2.0F, 227.0F,
			132.0F, 68.0F, 46.0F, 32.0F, 15.0F, 33.0F, 45.0F, 236.0F, 24.0F,
			130.0F, 60.0F, 143.0F, 69.0F, 22.0F, 122.0F, 227.0F, 108.0F,
			242.0F, 1.0F, 188.0F, 169.0F, 223.0F, 77.0F, 178.0F, 6.0F, 56.0F,
			44.0F, 116.0F, 12.0F, 92.0F, 174.0F, 161.0F, 151.0F, 90.0F, 181.0F,
			243.0F, 220.0F, 184.0F, 102.0F, 180.0F, 241.0F, 251.0F, 99.0F,
			59.0F, 174.0F, 14.0F, 167.0F, 30.0F, 121.0F, 249.0F, 9.0F, 211.0F,
			86.0F, 25.0F, 205.0F, 84.0F, 83.0F, 215.0F, 222.0F, 227.0F, 214.0F,
			229.0F, 190.0F, 66.0F, 190.0F, 214.0F, 27.0F, 191.0F, 43.0F, 56.0F,
			114.0F, 79.0F, 19.0F, 213.0F, 97.0F, 56.0F, 136.0F, 97.0F, 36.0F,
			133.0F, 160.0F, 44.0F, 225.0F, 153.0F, 236.0F, 212.0F, 156.0F,
			68.0F, 181.0F, 234.0F, 87.0F, 25.0F, 153.0F, 227.0F, 87.0F, 211.0F,
			133.0F, 215.0F, 40.0F, 230.0F, 65.0F, 237.0F, 115.0F, 178.0F,
			19.0F, 38.0F, 64.0F, 79.0F, 180.0F, 21.0F, 15.0F, 28.0F, 72.0F,
			104.0F, 210.0F, 144.0F, 67.0F, 137.0F, 148.0F, 10.0F, 121.0F,
			72.0F, 49.0F, 77.0F, 112.0F, 87.0F, 219.0F, 190.0F, 191.0F, 176.0F,
			145.0F, 48.0F, 119.0F, 164.0F, 131.0F, 171.0F, 134.0F, 160.0F,
			193.0F, 143.0F, 212.0F, 41.0F, 19.0F, 94.0F, 243.0F, 39.0F, 19.0F,
			208.0F, 58.0F, 242.0F, 211.0F, 186.0F, 77.0F, 121.0F, 88.0F,
			123.0F, 58.0F, 3.0F, 75.0F, 147.0F, 116.0F, 126.0F, 182.0F, 231.0F,
			86.0F, 124.0F, 51.0F, 204.0F, 8.0F, 31.0F, 220.0F, 34.0F, 223.0F,
			193.0F, 96.0F, 220.0F, 166.0F, 52.0F, 212.0F, 167.0F, 27.0F,
			135.0F, 111.0F, 196.0F, 123.0F, 3.0F, 227.0F, 73.0F, 137.0F,
			245.0F, 213.0F, 143.0F, 68.0F, 210.0F, 191.0F, 236.0F, 102.0F,
			186.0F, 92.0F, 246.0F, 189.0F, 176.0F, 131.0F, 128.0F, 98.0F,
			182.0F, 51.0F, 120.0F, 89.0F, 116.0F, 172.0F, 127.0F, 136.0F,
			208.0F, 19.0F, 166.0F, 192.0F, 105.0F, 10.0F, 154.0F, 22.0F, 75.0F,
			213.0F, 16.0F, 87.0F, 108.0F, 237.0F, 184.0F, 107.0F, 77.0F,
			253.0F, 252.0F, 32.0F, 243.0F, 107.0F, 167.0F, 105.0F, 116.0F,
			191.0F, 183.0F, 72.0F, 105.0F, 9.0F, 24.0F, 214.0F, 193.0F, 35.0F,
			78.0F, 41.0F, 221.0F, 206.0F, 187.0F, 99.0F, 73.0F, 42.0F, 72.0F,
			191.0F, 34.0F, 40.0F, 62.0F, 15.0F, 192.0F, 216.0F, 192.0F, 220.0F,
			184.0F, 224.0F, 169.0F, 100.0F, 85.0F, 252.0F, 196.0F, 242.0F,
			186.0F, 79.0F, 14.0F, 200.0F, 15.0F, 50.0F, 167.0F, 93.0F, 133.0F,
			14.0F, 205.0F, 31.0F, 130.0F, 54.0F, 228.0F, 204.0F, 223.0F,
			160.0F, 229.0F, 128.0F, 244.0F, 91.0F, 183.0F, 24.0F, 69.0F,
			196.0F, 112.0F, 193.0F, 223.0F, 230.0F, 217.0F, 230.0F, 109.0F,
			244.0F, 46.0F, 62.0F, 64.0F, 14.0F, 138.0F, 231.0F, 158.0F,
			200.0F, 203.0F, 46.0F, 4.0F, 60.0F, 57.0F, 38.0F, 185.0F, 244.0F,
			26.0F, 245.0F, 162.0F, 110.0F, 180.0F, 95.0F, 134.0F, 142.0F,
			64.0F, 65.0F, 57.0F, 171.0F, 158.0F, 164.0F, 203.0F, 65.0F, 57.0F,
			17.0F, 165.0F, 142.0F };
	/**
	 * The encrypted lookup table begins at this position in keyData; findEntry copies tableSize
	 * bytes from here.
	 */
	private final int dataOffset = 1024;
	private final int dataLength = 19832;
	private final int keySize = 8853;
	/**
	 * Paired by position with seedB in readFlag; each pair is added or subtracted, rounded with
	 * ceil or floor, then shifted or scaled into a keyData index.
	 */
	private final double[] seedA = { 19422.939453125, 3.874000072479248,
			6577.009765625, -98.66500091552734, 33.34000015258789,
			-7468.10009765625 };
	private final double[] seedB = { -448.29998779296875, 12.109999656677246,
			2.0, 26443.2890625, -938.4400024414062, 9.4399995803833 };
	/**
	 * Holds 32 keyData positions as floats, cast to int on use. deriveKeyA and deriveKeyB each
	 * take 16 of them, swapping which half supplies the even and odd key bytes.
	 */
	private final float[] indexTableF = new float[] { 259.0F, 399.0F, 771.0F,
			579.0F, 261.0F, 77.0F, 773.0F, 1009.0F, 69.0F, 844.0F, 98.0F,
			578.0F, 440.0F, 103.0F, 262.0F, 580.0F, 830.0F, 1010.0F, 400.0F,
			772.0F, 5.0F, 260.0F, 78.0F, 978.0F, 922.0F, 70.0F, 577.0F, 441.0F,
			398.0F, 68.0F, 104.0F, 502.0F };
	/**
	 * Each entry indexes byteTable; buildTableIv turns the 16 looked-up values into the table IV.
	 */
	private final int[] keyIndexA = { 18, 210, 251, 199, 211, 65, 12, 75, 159,
			195, 64, 102, 16, 253, 114, 190 };
	/**
	 * Each entry indexes byteTable; buildIv turns the 16 looked-up values into the page IV.
	 */
	private final int[] keyIndexB = { 66, 184, 134, 70, 98, 254, 200, 111, 128,
			19, 225, 216, 71, 229, 230, 128 };
	/**
	 * Passed to MessageDigest.getInstance in findEntry; "SHA" names SHA-1 in the standard
	 * providers, whose 20-byte digest fits the 20-byte hash field of each table record.
	 */
	private final String digestAlgorithm;
	private final String cipherAlgorithm;
	private final String cipherTransformation;
	/**
	 * Sizes the table IV in buildTableIv.
	 */
	private final int keyLength = 16;
	/**
	 * Sizes the page IV in buildIv.
	 */
	private final int ivLength = 16;
	private final int invalidIndex;
	private float accumulator = 0F;

	/**
	 * Only sets up state: source defaults to RESOURCE and context is kept for asset access. No key
	 * is read, so loadKey still has to run before decodeBitmap.
	 */
	public EncryptedPageLoader(Context context) {
		this.digestAlgorithm = "SHA";
		this.cipherAlgorithm = "AES";
		this.cipherTransformation = "AES/CBC/NoPadding";
		this.invalidIndex = -1;
		this.context = context;
		this.source = KeySource.RESOURCE;
		this.accumulator = msField[122];
		this.accumulator += 2.1F;
		this.keyFileSize = 16384;
	}

	/**
	 * Returns the signed byte at one fixed computed position of keyData. The -1 for a missing key
	 * never equals COMICKEY_VERSION, so callers reject that case through the same comparison. A
	 * key file too short for the position throws, and both callers catch that as a failure.
	 */
	private int readKeyVersion() {
		byte out = -1;
		if (this.keyData == null) {
			return out;
		} else {
			int index = (int) Math.floor(Math.sqrt(32937)) + 493;
			return this.keyData[index];
		}
	}

	/**
	 * Decrypts the first inputLength bytes into outputBytes from index 0 and returns the number of
	 * bytes written, or -1 for any of the listed crypto exceptions. With NoPadding, inputLength
	 * must be a multiple of 16, or IllegalBlockSizeException makes it -1. decodeBitmap passes one
	 * array as both input and output, so the plaintext overwrites the ciphertext and bytes past
	 * inputLength stay as read. Other runtime exceptions, such as a null key, propagate to
	 * decodeBitmap's catch.
	 */
	private static int decryptAes(byte[] inputBytes, int inputLength,
			byte[] outputBytes, byte[] keyBytes, byte[] ivBytes) {
		int output = -1;
		try {
			IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
			SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			output = cipher.doFinal(inputBytes, 0, inputLength,
					outputBytes, 0);
			return output;
		} catch (NoSuchAlgorithmException e) {
			return output;
		} catch (NoSuchPaddingException e) {
			return output;
		} catch (InvalidKeyException e) {
			return output;
		} catch (InvalidAlgorithmParameterException e) {
			return output;
		} catch (IllegalBlockSizeException e) {
			return output;
		} catch (BadPaddingException e) {
			return output;
		} catch (ShortBufferException e) {
			return output;
		}
	}

	/**
	 * Skips or reads up to readSize bytes; returns null when skipping or on
	 * failure.
	 */
	private static byte[] readBytes(InputStream stream, int readSize,
			boolean isSkip) {
		byte[] buffer = null;
		try {
			if (!isSkip) {
				buffer = new byte[readSize];
			}
			// i counts bytes consumed so far. The loop is needed because skip and read may each
			// return fewer bytes than asked.
			int i = 0;
			for (;;) {
				long count;
				if (isSkip) {
					count = stream.skip(readSize - i);
				} else {
					count = stream.read(buffer, i, readSize - i);
				}
				// Stops at end of stream (-1) or on zero progress. A short stream is not an error:
				// with readSize 10, a read of 6 then -1 returns a 10-byte buffer whose last 4
				// bytes are zero.
				if (count < 1L) {
					break;
				}
				i = (int) (count + i);
			}
		} catch (Exception e) {
			return null;
		}
		return buffer;
	}

	/**
	 * Decrypts the whole array into a new array of the same length, or returns null on a listed
	 * crypto exception. With NoPadding the input length must be a multiple of 16, or the result is
	 * null.
	 */
	private static byte[] decryptBlock(byte[] inputBytes, byte[] keyBytes,
			byte[] ivBytes) {
		byte[] output = null;
		try {
			IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
			SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			output = cipher.doFinal(inputBytes);
			return output;
		} catch (NoSuchAlgorithmException e) {
			return output;
		} catch (NoSuchPaddingException e) {
			return output;
		} catch (InvalidKeyException e) {
			return output;
		} catch (InvalidAlgorithmParameterException e) {
			return output;
		} catch (IllegalBlockSizeException e) {
			return output;
		} catch (BadPaddingException e) {
			return output;
		}
	}

	/**
	 * Combines six masked bits of the key file into a value; callers accept
	 * only 0 or 1.
	 */
	private int readFlag() {
		if (keyData == null) {
			return -1;
		}
		// Each term masks one keyData byte, at a position built from a seedA/seedB pair, with a
		// value derived from byteTable. A positive result adds a separate power of two (8, 1, 32,
		// 4, 2, 16), so flagBits ranges from 0 to 63. The test is on a signed byte, so a masked
		// result with its top bit set is negative and adds nothing.
		int keyIndex = (int) Math.ceil(seedA[0] - seedB[5]);
		int flagBits = 0;
		flagBits += (byte) (keyData[(keyIndex >> 4) - 1138] & (byte) (byteTable[81] - 226)) > 0 ? 8
				: 0;

		int i = byteTable[155] / 2;
		int j = byteTable[4] / 10;
		keyIndex = Math.abs((int) Math.floor(seedA[1] + seedB[4])) >> 3;
		// This is the only term that adds 1. Callers accept just 0 or 1, so a valid key file
		// leaves every other term at zero.
		flagBits += (byte) (keyData[keyIndex - 114] & (byte) (-47 + i)) > 0 ? 1 : 0;

		flagBits += (byte) (keyData[((int) Math.ceil(seedA[2] + seedB[3]) >> 7)
				+ 613] & (byte) (-20 + j)) > 0 ? 32 : 0;
		flagBits += (byte) (keyData[Math.abs((int) Math.floor(seedA[3]
				- seedB[2]))
				* 2 - 90] & (byte) (41 + byteTable[220])) > 0 ? 4 : 0;

		flagBits += (byte) (keyData[((int) Math.ceil(seedA[4] - seedB[1]) << 4)
				+ 174] & (byte) (-180 + byteTable[179])) > 0 ? 2 : 0;
		flagBits += (byte) (keyData[Math.abs((int) Math.floor(seedA[5]
				+ seedB[0])) / 100 - 4] & (byte) ((3 + byteTable[93]) / 3)) > 0 ? 16
				: 0;

		return flagBits;
	}

	/**
	 * Returns the matching PageEntry, or null for a bad key, a failed decryption, no matching
	 * record, or any exception on the way, including out-of-range indices into keyData.
	 */
	private PageEntry findEntry(String entryName) {
		PageEntry entry = null;
		try {
			int index;
			// These repeat loadKey's checks, so a keyData that failed validation there is still
			// refused here.
			if (readKeyVersion() != COMICKEY_VERSION) {
				throw new Exception();
			}
			int flag = readFlag();
			if ((flag < 0) || (flag > 1)) {
				throw new Exception();
			}
			index = byteTable[68] + byteTable[185];
			index *= 2;
			index += 22;
			// The table length is stored as three scattered bytes of the key file.
			ByteBuffer sizeBuffer = ByteBuffer.allocate(4);
			sizeBuffer.order(ByteOrder.LITTLE_ENDIAN);
			sizeBuffer.put(keyData[byteTable[240] / 10]);
			sizeBuffer.put(keyData[index]);
			sizeBuffer.put(keyData[(index + 30)]);
			// The top byte is zero, so in little-endian order the three key bytes form a 24-bit
			// count that is always non-negative. For example, bytes 0x40, 0x01, 0x00 give
			// 0x000140, which is 320.
			sizeBuffer.put((byte) 0);
			sizeBuffer.flip();
			int tableSize = sizeBuffer.getInt();
			byte[] encryptedTable = new byte[tableSize];
			for (int i = 0;; ++i) {
				if (i >= tableSize) {
					break;
				}
				// If dataOffset plus tableSize runs past keyData, this throws and the method
				// returns null.
				encryptedTable[i] = keyData[(i + dataOffset)];
			}
			// The table uses deriveKeyA as the key and buildTableIv's bytes as the IV.
			byte[] tableKey = deriveKeyA();
			byte[] tableIv = buildTableIv();
			// decryptBlock returns null unless tableSize is a multiple of 16, and that null is
			// turned into a failure here.
			byte[] table = decryptBlock(encryptedTable, tableKey, tableIv);
			if (table == null) {
				throw new Exception();
			}
			MessageDigest messageDigest = MessageDigest
					.getInstance(digestAlgorithm);
			// Encodes the name with the platform default charset before hashing, so the bytes must
			// match those used when the table was built.
			byte[] nameBytes = entryName.getBytes();
			messageDigest.update(nameBytes);
			byte[] nameHash = messageDigest.digest();
			if (nameHash == null) {
				throw new Exception();
			}
			byte intSize = 4;
			ByteBuffer valueBuffer = ByteBuffer.allocate(intSize);
			valueBuffer.order(ByteOrder.LITTLE_ENDIAN);
			// Each 32-byte record: 20-byte name hash, flags at 20, offset at 24,
			// size at 28.
			for (int recordStart = 0;; recordStart += 32) {
				if (recordStart >= table.length) {
					break;
				}
				for (int pos = 0;; ++pos) {
					int hashLength = 20;
					if (pos >= hashLength) {
						break;
					}
					// The first differing byte abandons this record. The branch below is reached
					// only when all 20 bytes match, and the earliest matching record wins.
					if ((table[(recordStart + pos)] != nameHash[pos])) {
						break;
					}
					if ((pos == (hashLength - 1))
							&& (table[(recordStart + pos)] == nameHash[pos])) {
						entry = new PageEntry();
						// Only bit 0x4 of the flags byte is read.
						if ((table[recordStart + 20] & 0x4) > 0) {
							entry.flag = true;
						} else {
							entry.flag = false;
						}
						// Offset and size are little-endian 32-bit ints. For example, bytes 00 10
						// 00 00 give offset 4096. clear() before the second put resets the
						// position to 0 so the size is read from a fresh buffer.
						valueBuffer.put(table, recordStart + 20 + 4, intSize);
						valueBuffer.flip();
						entry.offset = valueBuffer.getInt();
						valueBuffer.clear();
						valueBuffer.put(table, recordStart + 20 + 4 + intSize,
								intSize);
						valueBuffer.flip();
						entry.size = valueBuffer.getInt();
						return entry;
					}
				}
			}
			// Reached when no record's hash matches, so entry is still null.
			return entry;
		} catch (Exception e) {
			entry = null;
		}

		return entry;
	}

	/**
	 * Builds the 16-byte table key from keyData. Even positions use indexTableF[j], odd ones
	 * indexTableF[j + 16]; for example, j = 0 reads keyData at indexTableF[0] and j = 1 at
	 * indexTableF[17]. Returns null while no key is loaded.
	 */
	private byte[] deriveKeyA() {
		byte[] output;
		if (this.keyData == null) {
			return null;
		}
		int m = 16;
		output = new byte[m];
		for (int j = 0;; ++j) {
			if (j >= m) {
				break;
			}
			int k = 2;
			if (j % k != 0) {
				output[j] = keyData[(int) indexTableF[(j + 16)]];
			} else {
				output[j] = keyData[(int) indexTableF[j]];
			}
		}

		return output;
	}

	/**
	 * Builds the page key the mirror way: even positions use indexTableF[j + 16], odd ones
	 * indexTableF[j]. Across both keys, each of the 32 indexTableF entries is used exactly once.
	 */
	private byte[] deriveKeyB() {
		byte[] output;
		if (this.keyData == null) {
			return null;
		}
		int m = 16;
		output = new byte[m];
		for (int j = 0;; ++j) {
			if (j >= m) {
				break;
			}
			int k = 2;
			if (j % k != 0) {
				output[j] = keyData[(int) indexTableF[j]];
			} else {
				output[j] = keyData[(int) indexTableF[(j + 16)]];
			}
		}

		return output;
	}

	/**
	 * Depends only on fixed tables, not on keyData, so every call returns the same IV. Each
	 * byteTable value is truncated to a byte.
	 */
	private byte[] buildTableIv() {
		byte[] output = new byte[keyLength];
		for (int i = 0;; ++i) {
			if (i >= keyLength) {
				break;
			}
			output[i] = (byte) byteTable[keyIndexA[i]];
		}

		return output;
	}

	/**
	 * Builds the page IV the same way as buildTableIv, but through keyIndexB, so it too is the
	 * same on every call.
	 */
	private byte[] buildIv() {
		byte[] output = new byte[ivLength];
		for (int i = 0;; ++i) {
			if (i >= ivLength) {
				break;
			}
			output[i] = (byte) byteTable[keyIndexB[i]];
		}

		return output;
	}

	/**
	 * Returns null on any failure: unknown entry, entry smaller than 1024 bytes, missing context,
	 * a source other than RESOURCE, failed decryption, or bytes BitmapFactory cannot decode.
	 */
	public final Bitmap decodeBitmap(String entryName) {
		Bitmap output = null;
		try {
			PageEntry entry = findEntry(entryName);
			if (entry == null) {
				throw new Exception();
			}
			if (entry.size < 1024) {
				throw new Exception();
			}
			if (source == KeySource.RESOURCE) {
				if (context == null) {
					throw new Exception();
				} else {
					InputStream stream = context.getResources()
							.getAssets().open(COMICDATA_PATH);
					if (stream == null) {
						throw new Exception();
					}
					// Skips to the entry's offset; the return value, always null when skipping, is
					// not needed.
					readBytes(stream, entry.offset, true);
					byte[] pageData = readBytes(stream, entry.size, false);
					accumulator += 66.53F + msField[45];
					// i is a fixed length derived from byteTable. Only the first i bytes of the
					// page are decrypted; the rest is passed on as stored. If pageData is shorter
					// than i, the Cipher call throws and the catch below returns null.
					int i = byteTable[106] * 100 - byteTable[144] * 55 - 623;
					int j = decryptAes(pageData, i, pageData,
							deriveKeyB(), buildIv());
					accumulator -= 3.3331F + msField[234];
					// -1 means a listed crypto exception. A count other than i means the cipher
					// did not produce the full requested length; both cases are rejected.
					if (j == -1) {
						throw new Exception();
					}
					if (j != i) {
						throw new Exception();
					}
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPurgeable = false;
					// Turns off density scaling, so the Bitmap keeps the pixel size encoded in the
					// page data.
					options.inScaled = false;
					output = BitmapFactory.decodeByteArray(pageData, 0,
							pageData.length, options);
				}
			}
		} catch (Exception e) {
			output = null;
		}
		return output;
	}
	
	/**
	 * Returns true only when the key asset is read and passes both the version and flag checks.
	 * source is stored first, so a failed call still changes it.
	 */
	public final boolean loadKey(KeySource paramSource) {
		InputStream stream = null;
		try {
			this.source = paramSource;
			this.accumulator = (11.13F + this.accumulator);
			// Any source other than RESOURCE, a null context, or an open failure other than
			// NotFoundException ends up with stream set to null.
			if (paramSource == KeySource.RESOURCE) {
				if (this.context == null) {
					throw new Exception();
				} else {
					stream = this.context.getResources().getAssets()
							.open(COMICKEY_PATH);
				}
			} else {
				throw new Exception();
			}
		} catch (Resources.NotFoundException ex) {
			return false;
		} catch (Exception ex) {
			stream = null;
		}

		try {
			// With a null stream this throws and the generic catch below handles it, which leads
			// to the false return at the null check.
			this.keyFileSize = stream.available();
			this.keyData = new byte[keyFileSize];
			int i = 0;
			for (;;) {
				int j = keyFileSize;
				int read = stream.read(keyData, i, j - i);
				// Ends at end of stream, or once the buffer is full, because a read asking for
				// zero bytes returns 0.
				if (read <= 0) {
					break;
				}
				i += read;
			}
			stream.close();
			// keyData has already been replaced at this point, so a file that fails here stays
			// loaded, though findEntry will refuse it.
			if (readKeyVersion() != COMICKEY_VERSION) {
				throw new Exception();
			}
			int flag = readFlag();
			if ((flag < 0) || (flag > 1)) {
				throw new Exception();
			}
			return true;
		} catch (Resources.NotFoundException ex) {
			return false;
		} catch (Exception ex) {
		}

		// Reached after any failure in the reading block. A stream that was opened is closed
		// before returning false.
		if (stream == null) {
			return false;
		}
		try {
			stream.close();
			return false;
		} catch (IOException e) {
			// A failed close is only printed; the result is still false.
			e.printStackTrace();
		}

		return false;
	}

}
