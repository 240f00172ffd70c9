package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.util.Log;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.cswiper.CSwiperAdapter;
import com.vallanor.impay.minterface.ISmsReceiver;
import com.vallanor.impay.utils.ByteUtils;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtils;
import com.itron.android.ftf.Util;

@SuppressLint("NewApi")
public class CommonPayConfirmActivity extends BaseActivity implements ISmsReceiver {
	int swiperType;// 读卡器类型

	private Thread waitThread = null;
	private boolean isRunningWait = false;
	public static CSwiperAdapter adapter;
	private int deviceType = 0;
	private String cardIdStr = "";// 所读取卡卡号
	private boolean detectedIcc = false; // 是否为ic卡
	private boolean isBlueToothSwiper = false; // 是否为蓝牙刷卡器

	class waitThread implements Runnable {

		@Override
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (isRunningWait = true) {
				myMessageHandler.sendEmptyMessage(262);
			}
		}
	}

	class CSwiperStateListener implements com.vallanor.impay.cswiper.CSwiperStateListener {

		@Override
		public void onCardSwipeDetected() {
		}

		@Override
		public void onDecodeError() {
			LogUtil.printInfo("onDecodeError++++++++++++++");
			updateUI.sendMessage(updateUI.obtainMessage(117, "解码错误"));
			adapter.stopCSwiper();
		}

		@Override
		public void onInterrupted() {
			updateUI.sendMessage(updateUI.obtainMessage(117, "解码错误"));
		}

		@Override
		public void onNoDeviceDetected() {
		}

		@Override
		public void onTimeout() {
			LogUtil.printInfo("onTimeout");
			updateUI.sendMessage(updateUI.obtainMessage(113, "操作超时"));

		}

		@Override
		public void onDecodingStart() {
			LogUtil.printInfo("onDecodingStart");
		}

		@Override
		public void onWaitingForCardSwipe() {
			LogUtil.printInfo("onWaitingForCardSwipe");
			updateUI.sendMessage(updateUI.obtainMessage(404, ""));
		}

		@Override
		public void onWaitingForDevice() {
			LogUtil.printInfo("onWaitingForDevice");
		}

		@Override
		public void onDevicePlugged() {
			LogUtil.printInfo("onDevicePlugged");
		}

		@Override
		public void onDeviceUnplugged() {
			LogUtil.printError("设备拔出");
			LogUtil.printInfo("onDeviceUnplugged");
			detectedIcc = false;
			if (adapter != null) {
				adapter.setNeedWriteBackIC(false);
			}
			if (swiperType != 8209 && swiperType != 8217) {
				disconnectSwiper();
				showUnplungin();
			}

		}

		@Override
		public void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length,
				int track2Length, int track3Length, String randomNumber, String maskedPAN, String expiryDate,
				String cardHolderName, int cardType, String cardMAC, String icData, boolean isIC) {
			LogUtil.printError("expiryDate-->", expiryDate);
			LogUtil.printError("maskedPAN-->", maskedPAN);

			LogUtil.printInfo("cardType=" + cardType);
			// 有效期不是纯数字时视为解码错误
			if (!expiryDate.matches("^[0-9]*$") && !expiryDate.equals("")) {
				updateUI.sendMessage(updateUI.obtainMessage(117, null));

			} else {

				LogUtil.printError("刷卡成功111");

				LogUtil.printInfo("printInfo");
				LogUtil.printInfo("adapter ksn=" + ksn);
				LogUtil.printInfo("adapter encTracks=" + encTracks);
				LogUtil.printInfo("adapter track1Length=" + Integer.toString(track1Length));
				LogUtil.printInfo("adapter track2Length=" + Integer.toString(track2Length));
				LogUtil.printInfo("track3Length=" + Integer.toString(track3Length));
				LogUtil.printInfo("randomNumber=" + randomNumber);
				LogUtil.printInfo("maskedPAN=" + maskedPAN);
				LogUtil.printInfo("expiryDate=" + expiryDate);
				LogUtil.printInfo("cardHolderName=" + cardHolderName);
				LogUtil.printInfo("cardType=" + cardType);
				LogUtil.printInfo("cardMAC=" + cardMAC);
				LogUtil.printInfo("Card_terserilNo=" + ksn);
				LogUtil.printInfo("formatID=" + formatID);
				LogUtil.printInfo("icData=" + icData);
				if (org.apache.commons.lang.StringUtils.isBlank(icData)) {
					detectedIcc = false;
					adapter.setNeedWriteBackIC(detectedIcc);
				} else {
					detectedIcc = true;
				}

				cardIdStr = maskedPAN;// 正在刷的卡卡号

				// 这些设备类型按磁道/IC数据组包，其余类型直接使用formatID
				if (deviceType == 0 || deviceType == 8193
						|| deviceType == 8201
						|| deviceType == 8200
						|| deviceType == 8198
						|| deviceType == 8209
						|| deviceType == 8199
						|| deviceType == 8208
						|| deviceType == 8210
						|| deviceType == 8216
						|| deviceType == 8211
						|| deviceType == 8212
						|| deviceType == 8213
						|| deviceType == 8214
						|| deviceType == 8215
						|| deviceType == 8217
						|| deviceType == 8224) {

					if (!detectedIcc) {// 判断是否为ic卡
						LogUtil.printError("track");

						int len = 8 + (encTracks.length() / 2) + (randomNumber.length() / 2) + (ksn.length() / 2)
								+ maskedPAN.length() + 4 + (cardMAC.length() / 2);

						byte[] data = new byte[len];
						data[0] = (byte) ((len - 2) / 256);
						data[1] = (byte) ((len - 2) & 0xff);
						data[2] = (byte) track1Length;
						data[3] = (byte) track2Length;
						data[4] = (byte) track3Length;
						data[5] = (byte) (randomNumber.length() / 2);
						data[6] = (byte) (ksn.length() / 2);
						data[7] = (byte) maskedPAN.length();
						try {
							System.arraycopy(CryptoUtils.getInstance().bytesToHex(encTracks.getBytes()), 0, data, 8,
									encTracks.length() / 2);
							System.arraycopy(CryptoUtils.getInstance().bytesToHex(randomNumber.getBytes()), 0, data,
									(8 + (encTracks.length() / 2)), randomNumber.length() / 2);
							System.arraycopy(CryptoUtils.getInstance().bytesToHex(ksn.getBytes()), 0, data,
									(8 + (encTracks.length() / 2) + (randomNumber.length() / 2)), ksn.length() / 2);
							System.arraycopy(maskedPAN.getBytes(), 0, data,
									(8 + (encTracks.length() / 2) + (randomNumber.length() / 2) + (ksn.length() / 2)),
									maskedPAN.length());
							System.arraycopy(expiryDate.getBytes(), 0, data,
									(8 + (encTracks.length() / 2) + (randomNumber.length() / 2) + (ksn.length() / 2)
											+ maskedPAN.length()),
									4);
							System.arraycopy(CryptoUtils.getInstance().bytesToHex(cardMAC.getBytes()), 0, data,
									(8 + (encTracks.length() / 2) + (randomNumber.length() / 2) + (ksn.length() / 2)
											+ maskedPAN.length() + 4),
									(cardMAC.length() / 2));
						} catch (Exception e) {
							e.printStackTrace();
						}

						LogUtil.printInfo("maskedPAN=" + maskedPAN);
						cardIdStr = maskedPAN;

						LogUtil.printInfo(Util.BinToHex(data, 0, data.length));

						if (isBlueToothSwiper) { // 需要区分是哪种设备来判断CardNum
							if (deviceType == 8200) {
								payInfo.setCardNum("MZ00" + Util.BinToHex(data, 0, data.length));
							} else if (deviceType == 8214
									|| deviceType == 8215
									|| deviceType == 8216
									|| deviceType == 8217
									|| deviceType == 8224) {
								payInfo.setCardNum("FF00" + Util.BinToHex(data, 0, data.length));
							} else {
								payInfo.setCardNum("MF00" + Util.BinToHex(data, 0, data.length));
							}
						} else {
							payInfo.setCardNum("FF00" + Util.BinToHex(data, 0, data.length));
						}
					} else {
						LogUtil.printError("icc");
						int offset = 2;
						String iccdata = icData;

						int len = 8 + (encTracks.length() / 2) + (randomNumber.length() / 2) + (ksn.length() / 2)
								+ maskedPAN.length() + 4 + offset + (cardMAC.length() / 2) + (iccdata.length() / 2);

						byte[] data = new byte[len];
						data[0] = (byte) ((len - 2) / 256);
						data[1] = (byte) ((len - 2) & 0xff);
						data[2] = (byte) track1Length;
						data[3] = (byte) track2Length;
						data[4] = (byte) track3Length;
						data[5] = (byte) (randomNumber.length() / 2);
						data[6] = (byte) (ksn.length() / 2);
						data[7] = (byte) maskedPAN.length();
						try {
							System.arraycopy(CryptoUtils.getInstance().bytesToHex(encTracks.getBytes()), 0, data, 8,
									(encTracks.length() / 2));
							System.arraycopy(CryptoUtils.getInstance().bytesToHex(randomNumber.getBytes()), 0, data,
									(8 + (encTracks.length() / 2)), (randomNumber.length() / 2));
							System.arraycopy(CryptoUtils.getInstance().bytesToHex(ksn.getBytes()), 0, data,
									(8 + (encTracks.length() / 2) + (randomNumber.length() / 2)), (ksn.length() / 2));
							System.arraycopy(maskedPAN.getBytes(), 0, data,
									(8 + (encTracks.length() / 2) + (randomNumber.length() / 2) + (ksn.length() / 2)),
									maskedPAN.length());
							System.arraycopy(expiryDate.getBytes(), 0, data,
									(8 + (encTracks.length() / 2) + (randomNumber.length() / 2) + (ksn.length() / 2)
											+ maskedPAN.length()),
									4);
							System.arraycopy(CryptoUtils.getInstance().bytesToHex(cardMAC.getBytes()), 0, data,
									(8 + (encTracks.length() / 2) + (randomNumber.length() / 2) + (ksn.length() / 2)
											+ maskedPAN.length() + 4),
									(cardMAC.length() / 2));
							data[(8 + (encTracks.length() / 2) + (randomNumber.length() / 2) + (ksn.length() / 2)
									+ maskedPAN.length() + 4 + (cardMAC.length() / 2))] = (byte) (iccdata.length() / 2
											/ 256);
							data[(8 + (encTracks.length() / 2) + (randomNumber.length() / 2) + (ksn.length() / 2)
									+ maskedPAN.length() + 4 + (cardMAC.length() / 2)) + 1] = (byte) ((iccdata
											.length() / 2) & 0xff);

							LogUtil.printInfo("offset" + offset);

							LogUtil.printInfo("encTracks.length() / 2" + (encTracks.length() / 2));
							LogUtil.printInfo("randomNumber.length() / 2" + (randomNumber.length() / 2));
							LogUtil.printInfo("ksn.length() / 2" + (ksn.length() / 2));
							LogUtil.printInfo("maskedPAN.length()" + maskedPAN.length());
							LogUtil.printInfo("cardMAC.length() / 2" + (cardMAC.length() / 2));

							System.arraycopy(CryptoUtils.getInstance().bytesToHex(iccdata.getBytes()), 0, data,
									(8 + (encTracks.length() / 2) + (randomNumber.length() / 2) + (ksn.length() / 2)
											+ maskedPAN.length() + 4 + offset + (cardMAC.length() / 2)),
									(iccdata.length() / 2));
						} catch (Exception e) {
							e.printStackTrace();
						}

						LogUtil.printInfo("maskedPAN=" + maskedPAN);
						cardIdStr = maskedPAN;

						if (isBlueToothSwiper) { // 需要区分是哪种设备来判断CardNum
							if (deviceType == 8200) {
								payInfo.setCardNum("MY00" + byteArray2Hex(data));
							} else if (deviceType == 8214
									|| deviceType == 8215
									|| deviceType == 8216
									|| deviceType == 8217
									|| deviceType == 8224) {
								payInfo.setCardNum("IC00" + Util.BinToHex(data, 0, data.length));
							} else {
								payInfo.setCardNum("MI00" + byteArray2Hex(data));
							}
						} else {
							payInfo.setCardNum("IC00" + byteArray2Hex(data));
						}
						LogUtil.printInfo(payInfo.getCardNum());
					}
				} else {
					LogUtil.printInfo("FF" + formatID);
					payInfo.setCardNum("FF" + formatID);
				}

				updateUI.sendMessage(updateUI.obtainMessage(121, null));

			}
		}

		@Override
		public void onError(int errorCode, String arg1) {
		}

		@Override
		public void onDetected() {
			LogUtil.printInfo(TAG, "==onDetected-"+"蓝牙刷卡器已连接====");

			updateUI.sendMessage(updateUI.obtainMessage(114, null));

		}

		@Override
		public void onDetecteError() {
			updateUI.sendMessage(updateUI.obtainMessage(118, null));
		}

		@Override
		public void onGetKsnCompleted(String ksn) {
			LogUtil.printInfo("onGetKsnCompleted");
			updateUI.sendMessage(updateUI.obtainMessage(114, null));
		}

		@Override
		public void onDetectStart() {
			updateUI.sendMessage(updateUI.obtainMessage(120, null));
		}

		@Override
		public void onDetectIcc() {
			detectedIcc = true;
			adapter.setNeedWriteBackIC(detectedIcc);
			updateUI.sendMessage(updateUI.obtainMessage(125, null));

		}

		@Override
		public void onDetectNoBlueTooth() {
			updateUI.sendMessage(updateUI.obtainMessage(122, null));
		}

		@Override
		public void onBluetoothBounded() {
			LogUtil.printInfo("蓝牙连接成功，当前的刷卡器为-->" + adapter.getClass().getSimpleName());
			updateUI.sendMessage(updateUI.obtainMessage(123, null));

		}

		@Override
		public void onBluetoothBounding() {
			updateUI.sendMessage(updateUI.obtainMessage(124, null));
		}

		@Override
		public void onICResponse(int cmdId, byte[] sendData, byte[] response) {
			// 返回IC交互的数据，发送这些数据给服务器
			Log.i(TAG, "onICResponse  result:" + cmdId + " arg1:" + ByteUtils.byteArray2HexString(sendData) + " arg2:"
					+ ByteUtils.byteArray2HexString(response));

			sendICDataToService(saved_mEXMLData, cmdId, sendData, response, saved_payInfo);

		}

		@Override
		public void onTradeCancel() {
			updateUI.sendMessage(updateUI.obtainMessage(126, "成功"));
		}

	}

}
