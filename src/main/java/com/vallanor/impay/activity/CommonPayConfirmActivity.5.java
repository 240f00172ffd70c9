package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.dspread.xpos.QPOSService;
import com.dynamicode.p27.lib.jifu.CTransType;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.cswiper.CBbposSwiper;
import com.vallanor.impay.cswiper.CDspreadSwiper;
import com.vallanor.impay.cswiper.CItronBluetoothSwiper;
import com.vallanor.impay.cswiper.CItronSwiper;
import com.vallanor.impay.cswiper.CNewlandSwiper;
import com.vallanor.impay.cswiper.CSwiperAdapter;
import com.vallanor.impay.cswiper.CXiangyuanSwiper;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.minterface.ISmsReceiver;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtil;
import com.itron.android.data.CommandType;
import com.itron.android.ftf.Util;
import com.itron.protol.android.TransactionDateTime;
import com.itron.protol.android.TransactionInfo;
import com.itron.protol.android.TransationCurrencyCode;
import com.itron.protol.android.TransationTime;
import com.itron.protol.android.TransationType;
import com.newland.mtype.util.ISOUtils;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Payment confirmation screen that drives a card reader through a static CSwiperAdapter chosen by
 * numeric device type. Reader results reach the UI only as messages posted to updateUI.
 */
@SuppressLint("NewApi")
public class CommonPayConfirmActivity extends BaseActivity implements ISmsReceiver {

	private int deviceType = 0;
	int swiperType;
	/**
	 * Static, so one reader adapter is shared by every instance of this screen. connectSwiper
	 * releases it before replacing it.
	 */
	public static CSwiperAdapter adapter;
	@Override
	protected void onPause() {
		LogUtil.printInfo("onPause");
		super.onPause();
	}
	public void showDetectNoBlueToothDialog() {
		LogUtil.printError("MSG_SWIPER_DETECT_NO_BLUEBOOTH");
		new AlertDialog.Builder(CommonPayConfirmActivity.this)
				.setTitle(R.string.hint_info)
				.setIcon(R.drawable.icon)
				.setMessage("请检查蓝牙刷卡器是否已经打开!")
				.setPositiveButton(
						R.string.button_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	private void swiperCard() throws Exception {
		
		// Runs off the UI thread because some readers block inside startCSwiperEx. All UI feedback
		// goes through updateUI messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// With no adapter the thread ends silently and posts no message.
				if (adapter != null) {
					// devices not listed here read the card synchronously through startCSwiperEx
					if (deviceType != 8193
							&& deviceType != 8197
							&& deviceType != 8198
							&& deviceType != 8209
							&& deviceType != 8199
							&& deviceType != 8201
							&& deviceType != 8208
							&& deviceType != 8211
							&& deviceType != 8210
							&& deviceType != 8216
							&& deviceType != 8212
							&& deviceType != 8213
							&& deviceType != 8215
							&& deviceType != 8217
							&& deviceType != 8224) {
						// random and payInfo's TransLogNo both come from getTransLogNo, so the
						// reader and the request carry the same log number.
						byte[] random = Util.HexToBin(CryptoUtils.getInstance().getTransLogNo());
						for (int i = 0; i < random.length; i++)
							LogUtil.printInfo(Integer.toHexString(random[i]));
						CryptoUtils.getInstance().setTransLogUpdate(false);
						LogUtil.printError(CryptoUtils.getInstance().getTransLogNo());
						payInfo.setTransLogNo(CryptoUtils.getInstance().getTransLogNo());
						CommonPayConfirmActivity.this
								.updateUI
								.sendMessage(CommonPayConfirmActivity.this.updateUI
										.obtainMessage(
												11,
												getResources().getString(R.string.hint_msg_please_swiper)));
						String swiperRet;
						// Balance queries send the fixed amount "000" instead of encoding realAmt.
						if(payInfo.getDoAction().equals("BankCardBalance")){
							swiperRet = adapter.startCSwiperEx(random, payInfo.getOrderId().getBytes(), "000");
						}else{
						  LogUtil.printInfo("money:=" + MoneyEncoder.encodeForSwiper(payInfo.getRealAmt()));
						  swiperRet = adapter.startCSwiperEx(random, payInfo.getOrderId().getBytes(), MoneyEncoder.encodeForSwiper(payInfo.getRealAmt()));
						}
						// A blank result posts nothing and leaves the card number unset.
						if (!StringUtil.isBlank(swiperRet)) {
							LogUtil.printInfo("刷卡成功");
							// Only pay tool "01" switches the action to JFPalCardPay.
							if(payInfo.getPayTool().equals("01")){
								payInfo.setDoAction("JFPalCardPay");
							}
							// 8196 is not in the list above, so it always reaches here. Its card
							// number gets the "FD" prefix; every other device here gets "FE".
							if (deviceType == 8196) {
								payInfo.setCardNum("FD" + swiperRet);
							} else {
								payInfo.setCardNum("FE" + swiperRet);
							}
							CommonPayConfirmActivity.this
									.updateUI
									.sendMessage(CommonPayConfirmActivity.this.updateUI
											.obtainMessage(115,
													"成功"));
						}
					} else {
						// Passed as the control mode to most startCSwiper calls below; 8210 and
						// 8216 pass 0 instead.
						int ctrlmode = 3;
						byte[] random = Util.HexToBin(CryptoUtils.getInstance().getTransLogNo());
						for (int i = 0; i < random.length; i++)
							LogUtil.printInfo("random=" + Integer.toHexString(random[i]));
						CryptoUtils.getInstance().setTransLogUpdate(false);
						LogUtil.printError(CryptoUtils.getInstance().getTransLogNo());
						payInfo.setTransLogNo(CryptoUtils.getInstance().getTransLogNo());
						// 8212 and 8215 skip this chain and use the amount-then-start path in the
						// else branch.
						if (deviceType != 8212 && deviceType != 8215) {
							if (deviceType == 8213) {
								LogUtil.printInfo("swiperCard->deviceType=" + deviceType);
								String amount = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
								if ("BankCardBalance".equals(payInfo.getDoAction())) {
									adapter.setAmount("0", "amount", "156",
													QPOSService.TransactionType.INQUIRY);
								} else {
									// An empty ICC encoding is sent as "0" so the reader always
									// receives an amount.
									amount = amount.equals("") ? "0" : amount;
                                    adapter.setAmount(amount, "amount", "156",
                                            QPOSService.TransactionType.GOODS);
                                }
								adapter.startCSwiper(ctrlmode, random, payInfo.getOrderId().getBytes(), 40);
							} else if (deviceType == 8211) {
								String amount = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
								if ("BankCardBalance".equals(payInfo.getDoAction())) {
									adapter.setAmount("0", "amount", "156",
											QPOSService.TransactionType.INQUIRY);
								} else {
                                    amount = amount.equals("") ? "0" : amount;
                                    adapter.setAmount(amount, "amount", "156",
                                            QPOSService.TransactionType.GOODS);
                                }
								adapter.startCSwiper(ctrlmode, random, payInfo.getOrderId().getBytes(), 40);
							} else if (deviceType == 8210) {
                                LogUtil.printInfo("swiperCard->deviceType=" + deviceType);
                                String amount = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
                                if ("BankCardBalance".equals(payInfo.getDoAction())) {
                                    adapter.setAmount("0", "amount", "156",
                                            QPOSService.TransactionType.INQUIRY);
                                } else {
                                    amount = amount.equals("") ? "0" : amount;
                                    adapter.setAmount(amount, "amount", "156",
                                            QPOSService.TransactionType.GOODS);
                                }
                                LogUtil.printInfo("orderID=>" + payInfo.getOrderId());
                                // Unlike most devices, the order id is decoded as hex rather than
                                // sent as its character bytes, with a 60 timeout instead of 40.
                                adapter.startCSwiper(0, random, ISOUtils.hex2byte(payInfo.getOrderId()), 60);
                            } else if (deviceType == 8224) {
                                // Takes transactAmount rather than realAmt, and sets it through
                                // setAmountForDL with CTransType values.
                                String amount = MoneyEncoder.encodeToIcc(payInfo.getTransactAmount());
                                if ("BankCardBalance".equals(payInfo.getDoAction())) {
                                    adapter.setAmountForDL("0", "amount", "156", CTransType.QUERY);
                                } else {
                                    amount = amount.equals("") ? "0" : amount;
                                    adapter.setAmountForDL(amount, "amount", "156", CTransType.TRADE);
                                }
                                adapter.startCSwiper(ctrlmode, random, payInfo.getOrderId().getBytes(), 60);
                            } else if (deviceType == 8216) {
                                LogUtil.printInfo("swiperCard->deviceType=" + deviceType);
                                String amount = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
                                if ("BankCardBalance".equals(payInfo.getDoAction())) {
                                    adapter.setAmount("0", "amount", "156", QPOSService.TransactionType.INQUIRY);
                                } else {
                                    amount = amount.equals("") ? "0" : amount;
                                    adapter.setAmount(amount, "amount", "156", QPOSService.TransactionType.GOODS);
                                }
                                LogUtil.printInfo("orderID=>" + payInfo.getOrderId());
                                adapter.startCSwiper(0, random, ISOUtils.hex2byte(payInfo.getOrderId()), 60);
                            } else if (deviceType == 8197) {
								// The reader is stopped before each start. Order id and random go
								// in as hex strings.
								adapter.stopCSwiper();
								adapter.startCSwiper(byteArray2HexString(payInfo.getOrderId().getBytes()), byteArray2HexString(random));
							} else if (deviceType == 8198) {
								LogUtil.printError(TAG+"IZ刷卡器", "设置金额");
								// This device is started before its amount is set, the reverse of
								// the devices above. The amount goes into "cashbackAmount", and
								// balance queries send "".
								adapter.startCSwiper(CryptoUtils.getInstance().getTransLogNo(), payInfo.getOrderId());
								if ("BankCardBalance".equals(payInfo.getDoAction())) {
									adapter.setAmount("", "cashbackAmount", "156", QPOSService.TransactionType.INQUIRY);
								} else {
									adapter.setAmount(MoneyEncoder.encodeToIcc(payInfo.getTransactAmount()), "cashbackAmount", "156", QPOSService.TransactionType.GOODS);
								}
							} else if (deviceType == 8199) {
								// The order id is passed as is; only random is hex-encoded.
								adapter.startCSwiper(payInfo.getOrderId(), byteArray2HexString(random));
								if ("BankCardBalance".equals(payInfo.getDoAction())) {
									adapter.setAmount("0", "cashbackAmount", "156", QPOSService.TransactionType.INQUIRY);
								} else {
									adapter.setAmount(MoneyEncoder.encodeToIcc(payInfo.getTransactAmount()), "cashbackAmount", "156", QPOSService.TransactionType.GOODS);
								}
							} else if (deviceType == 8208) {
								adapter.stopCSwiper();
								adapter.startCSwiper(byteArray2HexString(payInfo.getOrderId().getBytes()), 
										byteArray2HexString(random), payInfo);
							} else if (deviceType != 8193
                                    && deviceType != 8209
                                    && deviceType != 8217
                                    && deviceType != 8201) {
								adapter.startCSwiper(ctrlmode, random, payInfo.getOrderId().getBytes(), 40);
							} else {
								// Splitting "yyyyMMdd HHmmss" on the space gives the date and the
								// time. substring(2) drops the century, leaving six digits
								// (yyMMdd), and the time is six digits (HHmmss).
								SimpleDateFormat myFmt = new SimpleDateFormat(
										"yyyyMMdd HHmmss");
								String[] date = myFmt.format(new Date()).split(
										" ");
								TransactionInfo info = new TransactionInfo();
								TransactionDateTime dateTime = new TransactionDateTime();
								String dateTimeStr = date[0].substring(2);
								LogUtil.printInfo(getClass().getSimpleName(), "dateTimeStr:" + dateTimeStr);
								dateTime.setDateTime(dateTimeStr);
								TransationTime time = new TransationTime();
								String timeStr = date[1];
								LogUtil.printInfo(getClass().getSimpleName(), "timeStr:" + timeStr);
								time.setTime(timeStr);
								TransationCurrencyCode currencyCode = new TransationCurrencyCode();
								// The same currency code as the "156" passed to setAmount
								// elsewhere, written as four digits here.
								currencyCode.setCode("0156");
								TransationType type = new TransationType();
								type.setType("00");
								info.setDateTime(dateTime);
								info.setCurrencyCode(currencyCode);
								info.setTime(time);
								info.setType(type);
								int cardStatus = Util.binaryStr2Byte("11100111");
								String money = "";
								// 8193, 8217 and 8201 use transactAmount; 8209 uses realAmt, and
								// the balance check does not change the result.
								if (deviceType == 8193 || deviceType == 8217 ||
                                        deviceType == 8201) {
                                    if ("BankCardBalance".equals(payInfo.getDoAction())) {
										money = MoneyEncoder.encodeToIcc(payInfo.getTransactAmount());
									}
									money = MoneyEncoder.encodeToIcc(payInfo.getTransactAmount());
								} else if (deviceType == 8209) {
									if ("BankCardBalance".equals(payInfo.getDoAction())) {
										money = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
									}
									money = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
								}
								// Only 8209 and 8217 are reset before starting; the call that
								// follows is the same for all four devices.
								if (deviceType == 8209
                                        || deviceType == 8217) {
									adapter.resetCSwiper();
									adapter.startCSwiper(cardStatus, random, money, payInfo.getOrderId().getBytes(),
											40, info);
								} else {
									adapter.startCSwiper(cardStatus, random, money, payInfo.getOrderId().getBytes(),
											40, info);
								}
							}
						} else {
							LogUtil.printInfo("swiperCard->deviceType=" + deviceType);
							String amount = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
							if ("BankCardBalance".equals(payInfo.getDoAction())) {
								adapter.setAmount("0", "amount", "156", QPOSService.TransactionType.INQUIRY);
							} else {
                                amount = amount.equals("") ? "0" : amount;
                                adapter.setAmount(amount, "amount", "156", QPOSService.TransactionType.GOODS);
                            }
							LogUtil.printInfo("payInfo.getOrderId()"+ payInfo.getOrderId());
							adapter.startCSwiper(ctrlmode, random, payInfo.getOrderId().getBytes(), 40);
						}
					}
				}
			}
		}).start();
	}

	CSwiperStateListener listener;


	/**
	 * No-op when no adapter is set. Exceptions from stopping are logged and swallowed so the
	 * caller continues.
	 */
	private void disconnectSwiper() {
        LogUtil.printInfo("disconnectSwiper");
		try {
			if(adapter != null)
			adapter.stopCSwiper();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	BluetoothDevice mbluetoothDevice;

	/**
	 * The parameter shadows the deviceType field, so swiperCard's branch is not changed here; only
	 * swiperType records the choice.
	 */
	public void connectSwiper(int deviceType) {
		swiperType = deviceType;
		// 8200 keeps the current adapter and only reconnects over Bluetooth, so it must not be
		// released.
		if (adapter != null && deviceType != 8200) {
			//连接前先释放
			adapter.releaseCSwiper();
		}
		switch (deviceType) {
		case 8193: {
			adapter = new CItronSwiper(this, CommandType.F2FTYPE, listener, 8193);
			break;
		}
		case 8196: {
			adapter = new CItronSwiper(this, CommandType.F2FTYPE, listener, 8196);
			break;
		}
		case 8197: {
			adapter = new CBbposSwiper(this, listener);
			break;
		}
		case 8198: {
			// The handler is bound to the looper of the thread calling connectSwiper.
			adapter = new CDspreadSwiper(this, listener, new Handler(Looper.myLooper()));
			break;
		}
		case 8199: {
			adapter = new CNewlandSwiper(this, listener);
			break;
		}
		case 8200: {
			// Returns without connectCSwiper; needs mbluetoothDevice to be set beforehand.
			connectBlueTooth(mbluetoothDevice.getAddress());
			return;
		}
		case 8201: {
			adapter = new CItronSwiper(this, CommandType.F2FTYPE, listener, 8201);
			break;
		}
		case 8208: {
			adapter = new CXiangyuanSwiper(this, listener, new Handler(Looper.myLooper()));
			break;
		}
		case 8209: {
			adapter = new CItronBluetoothSwiper(this, CommandType.FSKTYPE, listener, 8209);
			posType = POS_TYPE.BLUETOOTH;
			// Bluetooth readers connect by device address instead of connectCSwiper, so this case
			// returns early too.
			connectBlueTooth(mbluetoothDevice.getAddress());
			return;
		}
		default: {
			// Any unlisted type, 8196 excepted, falls back to CDspreadSwiper.
			adapter = new CDspreadSwiper(this, listener, new Handler(Looper.myLooper()));
			break;
		}
		}

		if (adapter != null) {
			adapter.connectCSwiper();
		}
	}
	
	
	/**
	 * Two lowercase hex digits per byte. Adding 0x100 keeps leading zeros: 0x0A becomes "10a", and
	 * substring(1) gives "0a", so {0x0A, 0xFF} encodes as "0aff".
	 */
	private String byteArray2HexString(byte[] random) {

		StringBuilder sb = new StringBuilder(random.length);
		for (byte mByte : random) {
			sb.append(Integer.toString((mByte & 0xff) + 0x100, 16).substring(1));
		}

		LogUtil.printInfo("random:" + sb.toString());

		return sb.toString();
	}

	private enum POS_TYPE {
		BLUETOOTH,AUDIO,UART
	}
	private POS_TYPE posType = POS_TYPE.BLUETOOTH;
}
