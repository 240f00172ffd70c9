/*
 * Drives a Bluetooth card reader through AndroidDeviceApi and reports each outcome to a
 * CWhtySwiperStateChangedListener. Every device operation sends a fixed byte command with
 * transCommand and reads a reply whose last two bytes are a status word. The constructor
 * initialises the driver and connectBluetoothDevice opens the link. setAmount stores the amount
 * for the next swipe, and startCSwiper hands the trace number to readCard or readSmbtCard
 * according to swiperType. A read fetches KSN and CSN, sends the read command with amount, local
 * time and a random factor, parses IC or magnetic data and has the device compute a MAC. readCard
 * also asks the device for a PIN block, then calls onDecodeCompleted and sends the confirm
 * command. Across calls the code shares the stored amount, which every read resets to "0", and the
 * static connection flag in BlueToothUtil, which gates reads and disconnects.
 */
package com.cylalix.impay.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.cylalix.bluetooth.manage.util.BlueToothConfig;
import com.cylalix.bluetooth.manage.util.BlueToothUtil;
import com.cylalix.bluetoothsdk.util.Utils;
import com.cylalix.device.inter.AndroidDeviceApi;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each instance owns one AndroidDeviceApi. All device work is synchronous: every command passes
 * 3000 as the last transCommand argument, and the calling thread waits for its return before it
 * reads the reply buffer.
 */
public class CWhtySwiperControllerImpl implements CWhtySwiperController{

    /**
     * Holds the result of the last deviceApi.init call made by initDevice. It stays false if init
     * throws.
     */
    private boolean driverInitFlag = false;
    /**
     * The single channel to the reader: init, connect, disConnect, cancel and every command
     * exchange go through this object.
     */
    private AndroidDeviceApi<Boolean, Context, Object> deviceApi;
    /**
     * Receives every result and error. Methods call it without null checks, so the constructor
     * must be given a non-null listener.
     */
    private CWhtySwiperStateChangedListener listener = null;
    private Context context = null;
    /**
     * Records the result of the last connect or disconnect. isConnected does not read this field;
     * it reads the static BlueToothUtil flag.
     */
    private boolean connectFlag = false;

    private static String TAG = CWhtySwiperControllerImpl.class.getSimpleName();
    /**
     * Static, so it is shared by every instance. With 1, the PIN request gets its own random
     * factor while the read command and the MAC share another. With any other value, all three use
     * one factor.
     */
    private static int separateRandoms = 1; // 0非分离， 1分离
    /**
     * Digit string set by setAmount, at most 12 characters. Each read consumes it and resets it to
     * "0", so a swipe made without a fresh setAmount sends a zero amount.
     */
    private String amount = "0";

    /**
     * Chooses the read path: 1 runs readCard with PIN entry and 2 runs readSmbtCard without it.
     * Any other value makes startCSwiper return after onWaitingForCardSwipe and send no command.
     */
    private  int swiperType =1;
    /**
     * Stores the context, listener and reader kind, then initialises the driver with the
     * "BlueToothDevice" type, so initDevice always takes its first branch here. It does not
     * connect. An init failure only leaves driverInitFlag false and is not reported to the
     * listener.
     */
    public CWhtySwiperControllerImpl(Context context,
                                     CWhtySwiperStateChangedListener listener, int swiperType){
        this.context = context;
        this.listener = listener;
        this.swiperType = swiperType;

        deviceApi  = new AndroidDeviceApi<Boolean, Context, Object>();
        initDevice("BlueToothDevice");

    }

    /**
     * 确认交易，设备返回9000时为成功
     */
    @SuppressWarnings("unused")
    private boolean confirmTransaction() {
        // Sends the five-byte confirm command and returns true only when the reply ends in 90 00.
        // It returns false on a short reply, another status or any exception. Both read methods
        // call it after a completed decode, after a bare 9000 reply and after an exception, and
        // they ignore the result.
        try {
            byte[] driverReturnBufs = new byte[300];
            byte[] confirmCmd = {(byte) 0xf0, (byte) 0xd4, 0x00, 0x00, 0x00};
            int byteNum = deviceApi.transCommand(confirmCmd, confirmCmd.length, driverReturnBufs,3000);

            byte[] responeBuf = null;
            // A reply shorter than two bytes, including a negative return code, cannot carry a
            // status word, so responeBuf stays null and the method returns false.
            if (byteNum >= 2) {
                responeBuf = new byte[byteNum];
                System.arraycopy(driverReturnBufs, 0, responeBuf, 0, responeBuf.length);
            }
            if (responeBuf == null) {
                return false;
            }
            // Only the final two bytes are examined; any data bytes before them are ignored.
            if (responeBuf[responeBuf.length - 2] == (byte) 0x90
                    && responeBuf[responeBuf.length - 1] == (byte) 0x00) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 断开设备
     */
    private boolean disconnectDevice() {
        // Returns false without touching the driver when the shared BlueToothUtil flag says no
        // link exists. connectFlag is cleared only when disConnect reports success, and an
        // exception from the driver leaves the result false.
        boolean ret = false;
        if (!isConnected()) {
            Log.d(TAG, "未检测到设备");
            return ret;
        }
        try {
            ret = deviceApi.disConnect();
            if (ret) {
                Log.d(TAG, "断开成功");
                connectFlag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 处理八域金额
     */
    private byte[] getAmountBytes(String amt) {
        // A null amount yields null. Otherwise the amount is left-padded with zeros and converted
        // with str2bytes. readCard copies six bytes from the result, so it must hold at least six.
        byte[] amtBytes = null;
        if (amt != null) {
            amtBytes = GPMethods.str2bytes(paddingLeft(amt));
        }
        return amtBytes;
    }

    /**
     * 获取刷卡器KSN
     */
    private String getKsn() {
        // The KSN reply is taken as two leading bytes, the payload and two trailing status bytes.
        // Only the payload is kept, hex-encoded and prefixed with "F010". Example: a 14-byte reply
        // keeps 10 bytes from offset 2, giving 20 hex characters and a 24-character result. Any
        // failure returns "", which the read methods still concatenate with the CSN.
        try {
            byte[] driverReturnBufs = new byte[300];
            byte[] ksnCmd = {(byte) 0xfe, (byte) 0x01, 0x01, 0x06, 0x00};
            int byteNum = deviceApi.transCommand(ksnCmd, ksnCmd.length, driverReturnBufs,3000);

            byte[] responeBuf = null;
            // Only the reply length is tested here; the status bytes are neither checked nor
            // included in the result.
            if (byteNum > 2) {
                responeBuf = new byte[byteNum - 4];
                System.arraycopy(driverReturnBufs, 2, responeBuf, 0, responeBuf.length);
            }
            if (responeBuf != null) {
                return "F010" + GPMethods.bytesToHexString(responeBuf);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取刷卡器CSN
     */
    public String getCSwiperCsn() {
        // Unlike getKsn, this keeps the reply from offset 0, drops only the last two bytes and
        // adds no prefix. Example: a 10-byte reply gives 8 bytes, or 16 hex characters. The
        // command bytes differ from the KSN command despite the local name ksnCmd. It returns ""
        // on any failure.
        try {
            byte[] driverReturnBufs = new byte[300];
            byte[] ksnCmd = {(byte) 0xf0, (byte) 0xb0, 0x00, 0x00, 0x00};
            int byteNum = deviceApi.transCommand(ksnCmd, ksnCmd.length, driverReturnBufs,3000);

            byte[] responeBuf = null;
            if (byteNum > 2) {
                responeBuf = new byte[byteNum - 2];
                System.arraycopy(driverReturnBufs, 0, responeBuf, 0, responeBuf.length);
            }
            if (responeBuf != null) {
                return GPMethods.bytesToHexString(responeBuf);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取smart刷卡器KSN
     */
    private String getSmbtKsn() {
        // Sends the same command bytes and slices the reply the same way as getKsn. readSmbtCard
        // calls this copy, so an edit to one of the two methods does not affect the other.
        try {
            byte[] driverReturnBufs = new byte[300];
            byte[] ksnCmd = {(byte) 0xfe, (byte) 0x01, 0x01, 0x06, 0x00};
            int byteNum = deviceApi.transCommand(ksnCmd, ksnCmd.length, driverReturnBufs,3000);

            byte[] responeBuf = null;
            if (byteNum > 2) {
                responeBuf = new byte[byteNum - 4];
                System.arraycopy(driverReturnBufs, 2, responeBuf, 0, responeBuf.length);
            }
            if (responeBuf != null) {
                return "F010" + GPMethods.bytesToHexString(responeBuf);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 初始化设备
     */
    private boolean initDevice(String deviceType) {
        // The "BlueToothDevice" type passes a five-element argument array holding the type, two
        // nulls and two zeros. Any other type string passes a two-element array. An exception is
        // only printed, and the method returns whatever driverInitFlag held before.
        try {
            Log.d(TAG, "initDevice type=" + deviceType);

            if("BlueToothDevice".equals(deviceType)){
                driverInitFlag = deviceApi.init(context, new Object[]{"BlueToothDevice", null,null,0,0});

                Log.d(TAG, "driverInitFlag" + driverInitFlag);

            }
            else{
                driverInitFlag = deviceApi.init(context, new Object[]{"BlueToothDevice", "1"});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return driverInitFlag;
    }

    /**
     * 检测蓝牙设备有没有连接
     */
    private boolean isConnected() {
        // Reads the static BlueToothUtil.ACL_BT_CONN_STATE field, which is kept outside this
        // class. Every instance therefore sees the same shared link state, not its own
        // connectFlag.
        return BlueToothUtil.ACL_BT_CONN_STATE;

    }

    /**
     * 八域格式的金额字符串，左补0到12的倍数
     */
    private static String paddingLeft(String amt) {
        // Pads to the next multiple of 12. Example: "1234" has length 4, so 12 - 4 % 12 = 8 zeros
        // give "000000001234". At length 12, 12 - 0 = 12 hits the guard and the string is
        // unchanged. amt must be non-null, which getAmountBytes checks.
        int paddingZeros = 12 - amt.length() % 12;
        if (paddingZeros != 12) {
            String zeros = "";
            for (int i = 0; i < paddingZeros; i++) {
                zeros += "0";
            }
            amt = zeros + amt;
        }
        return amt;
    }

    /**
     * 获取PIN
     *
     * @param transNo   交易流水号，前6位与随机数构成取密因子
     * @param randomStr 随机数
     * @param transType 写入指令的参数，为0时使用60
     * @return 取消或超时返回空串，失败返回null
     */
    @SuppressWarnings("unused")
    private String getPin(String transNo, String randomStr, int transType) {
        // Builds a 14-byte command with the transaction parameter at index 5 and the key bytes
        // from index 6, leaving room for exactly eight bytes. It returns "" for stop, cancel or
        // timeout; the block plus key on data; a fixed empty-PIN string on a bare 9000; and null
        // for any other status or exception. Callers map "" to onTradeCancel and null to
        // onDecodeError(-3).
        String pin = null;
        try {
            byte[] driverReturnBufs = new byte[300];
            byte[] pinCommand = {(byte) 0xf0, (byte) 0x99, 0x00, 0x00,
                    (byte) 0x09, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                    0x00};

            // Zero selects 60. Any other value is cast to a byte, so only its low eight bits reach
            // the device; for example, 300 becomes 44.
            if (transType == 0) {
                pinCommand[5] = 60;
            } else {
                pinCommand[5] = (byte) transType;
            }

            // 用户随机数和8域交易流水构成取密key
            String randomKey = randomStr + "FF"
                    + transNo.substring(0, 6);
            // The key string is the random factor, then "FF", then the first six characters of
            // transNo, so transNo needs at least six characters or substring throws and the method
            // returns null. startCSwiper guarantees at least three trace bytes, which is six hex
            // characters. A key longer than eight bytes would overrun the command array and also
            // end in null.
            byte[] randomRand = GPMethods.str2bytes(randomKey);
            System.arraycopy(randomRand, 0, pinCommand, 6, randomRand.length);
            int byteNum = deviceApi.transCommand(pinCommand, pinCommand.length,
                    driverReturnBufs,3000);
            // transCommand returning -3 is treated as a stopped request and mapped to "", so the
            // caller reports a trade cancel rather than an error.
            if (byteNum == -3) {
                Log.d(TAG, "stop getpin back");
                pin = "";
            }
            else if (byteNum > 2) {
                // Any reply longer than two bytes is taken as a PIN block without checking its
                // status word. The two trailing bytes are dropped, the rest is hex-encoded and
                // randomKey is appended, so the result carries both the block and the factor the
                // block was requested with. The result is uppercased.
                byte[] pinBlockBytes = new byte[byteNum - 2];
                System.arraycopy(driverReturnBufs, 0, pinBlockBytes, 0,
                        pinBlockBytes.length);
                String pinBlockStr = GPMethods.bytesToHexString(pinBlockBytes);
                pin = pinBlockStr + randomKey;
                pin = pin.toUpperCase();
                Log.d(TAG, "get pinblock");
            }
            else if (driverReturnBufs[byteNum - 2] == (byte) 0x80
                    && driverReturnBufs[byteNum - 1] == (byte) 0x05) {
                // 取消密码
                Log.w(TAG, "get pinblock cancel.");
                // Only a reply of exactly two bytes reaches these status comparisons, because
                // longer replies were handled above. Status 80 05 maps to "", like a timeout.
                pin = "";
            }
            else if (driverReturnBufs[byteNum - 2] == (byte) 0x80
                    && driverReturnBufs[byteNum - 1] == (byte) 0x04) {
                // 输入超时
                Log.w(TAG, "get pinblock timeout.");
                pin = "";
            }
            else if (driverReturnBufs[byteNum - 2] == (byte) 0x90
                    && driverReturnBufs[byteNum - 1] == (byte) 0x00) {
                Log.w(TAG, "empty pin.");
                // Status 90 00 with no data means no PIN was entered. The result is then a run of
                // F characters plus the first six characters of transNo, with no random factor,
                // unlike the normal result.
                pin = "FFFFFFFFFFFFFFFFFFFFFFFFFF" + transNo.substring(0, 6);// 空pin
            }
        } catch (Exception e) {
            Log.e(TAG, "获取Pin接口执行的时候出现异常", e);
        }
        return pin;
    }

    /**
     * 获取MAC
     *
     * @param randomRand 随机数因子
     * @param macContent 参与计算的数据
     * @return MAC前8位，失败返回null
     */
    private String getMac(byte[] randomRand, String macContent) {
        // Returns the first eight hex characters of the device MAC, or null. getMac has no try
        // block, so an exception here, such as a random factor longer than eight bytes, reaches
        // the catch block of the calling read method.
        String macStr = null;
        Log.d(TAG, "getMac random=" + GPMethods.bytesToHexString(randomRand)
                + ", dataStr=" + macContent);
        byte[] srcContent = GPMethods.str2bytes(macContent);
        // The eight extra bytes reserve space for randomRand, which goes before the data. A
        // shorter factor leaves zero bytes at the end of the buffer; a longer one makes arraycopy
        // throw.
        int srcContentLen = srcContent.length + 8;
        Log.d("strData.length",srcContentLen+"");
        byte[] getMacCommand = null;
        // A body under 256 bytes gets one length byte. Otherwise three bytes follow the header: a
        // zero, then the quotient and the remainder by 256. Example: 300 data bytes give 308, sent
        // as 00 01 34.
        if (srcContentLen < 256) {
            getMacCommand = new byte[]{(byte) 0xF0, (byte) 0x9A, 0x00, 0x00,
                    (byte) (srcContentLen)};
        } else {
            getMacCommand = new byte[]{(byte) 0xF0, (byte) 0x9A, 0x00, 0x00,
                    0x00, (byte) (srcContentLen / 256),
                    (byte) (srcContentLen % 256)};
        }
        // Buffer layout: the command header, then the random factor, then the converted MAC input.
        byte[] sendAllBytes = new byte[srcContentLen + getMacCommand.length];
        System.arraycopy(getMacCommand, 0, sendAllBytes, 0,
                getMacCommand.length);
        System.arraycopy(randomRand, 0, sendAllBytes, getMacCommand.length,
                randomRand.length);
        System.arraycopy(srcContent, 0, sendAllBytes, getMacCommand.length
                + randomRand.length, srcContent.length);

        byte[] macResponse = new byte[300];
        int byteNum = deviceApi.transCommand(sendAllBytes, sendAllBytes.length,
                macResponse,3000);
        // A MAC is accepted only when data precedes a 90 00 status. The data bytes are hex-encoded
        // and cut to eight characters; for example, an 8-byte MAC of 16 hex characters keeps its
        // first 4 bytes.
        if (byteNum > 2 && macResponse[byteNum - 2] == (byte) 0x90
                && macResponse[byteNum - 1] == (byte) 0x00) {
            byte[] macRts = new byte[byteNum - 2];
            System.arraycopy(macResponse, 0, macRts, 0, macRts.length);
            macStr = GPMethods.bytesToHexString(macRts);
            Log.d(TAG, "macResponse=" + macStr);
            macStr = macStr.substring(0, 8);
        }
        return macStr;
    }

    /**
     * 取消刷卡
     */
    @Override
    public void stopCSwiper() {
        // Asks the driver to abort the current exchange. The read methods treat a reply shorter
        // than two bytes as a cancel, and getPin treats -3 the same way, so a stop reaches the
        // listener as onTradeCancel.
        Log.d(TAG, "stopCSwiper called");
        deviceApi.cancel();
    }

    /*
     * 重启刷卡器
     */
    @Override
    public void restartCSwiper() {
        // Only writes a log line; no command is sent to the reader.
        Log.d(TAG, "重启设备");
    }

    /**
     * 设置8域消费金额
     *
     * @param amount 金额，最长12位
     * @param amountDescribe
     * @param transactionCurrencyCode
     * @param transactionType
     */
    @Override
    public void setAmount(String amount, String amountDescribe,
                          String transactionCurrencyCode, int transactionType) {
        // Only the amount is stored; the description, currency code and type are only logged. A
        // value longer than 12 characters is rejected with an error log and the previous amount is
        // kept. amount must be non-null because its length is read without a check.
        Log.d(TAG, "设置金额 amount=" + amount + ", amountDescribe="
                + amountDescribe + ", currencyCode="
                + transactionCurrencyCode + ", transactionType="
                + transactionType);
        if (amount.length() > 12) {
            Log.e(TAG, "amount error length=" + amount.length());
            return;
        }
        this.amount = amount;
    }

    /**
     * 开始刷卡
     *
     * @param cardType
     * @param traceNo
     *            交易流水号，至少3字节
     * @param endTime
     *            附加数据，参与MAC计算
     * @param transactionType
     *            写入读卡和取密指令的参数，为0时使用60
     */
    @Override
    public void startCSwiper(int cardType, byte[] traceNo, byte[] endTime,
                             int transactionType) {
        // onWaitingForCardSwipe fires before any validation, so the listener may receive it
        // followed by an error. The endTime hex string is used only as the last part of the MAC
        // input.
        Log.d(TAG, "call startCSwiper...");
        listener.onWaitingForCardSwipe();
        String tranNo = GPMethods.bytesToHexString(traceNo);
        String endtimeStr = GPMethods.bytesToHexString(endTime);
        Log.d(TAG, "+++traceNoStr=" + tranNo + ", appendDataStr=" + endtimeStr);
        // At least three trace bytes are required so that the hex string has the six characters
        // that the read and PIN factors take with substring(0, 6).
        if (traceNo.length < 3) {
            listener.onError(-1, "invaild params. traceNo.length="
                    + traceNo.length);
            return;
        }

        // The two tests are independent: only 1 or 2 starts a read, and every other value falls
        // through silently.
        if(swiperType == 1){
            readCard(tranNo, endtimeStr, transactionType);
        }
        if(swiperType == 2)
        {
            readSmbtCard(tranNo, endtimeStr, transactionType);
        }

    }

    /**
     * 刷卡主方法
     */
    private void readCard(String tranNo, String endtimeStr,
                          int transactionType) {
        // Without a link, the read reports onError(-2) and sends no command. Otherwise every
        // branch ends in exactly one listener outcome, and confirmTransaction follows only a
        // completed decode, a bare 9000 or an exception.
        if (!isConnected()) {
            Log.d(TAG, "未连接设备");
            listener.onError(-2, "no device connected.");
            return;
        }
        // KSN and CSN are fetched before the read command. A failure in either gives "" and the
        // read still goes ahead.
        String ksn = getKsn();
        String csn = getCSwiperCsn();

        try {
            // 27-byte command: five header bytes, the amount at 5–10, the time at 11–16, a zero at
            // 17, the transaction parameter at 18 and eight random-factor bytes at 19–26.
            byte[] getEmvCmdByte = new byte[]{(byte) 0xF0, (byte) 0x98, 0x00,
                    0x00, (byte) 0x16,
                    // 金额
                    0x00,
                    0x00,
                    0x00,
                    0x00, 0x00,
                    0x00,
                    // 交易日期
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                    0x00,
                    // 参数及随机数因子
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            };

            // Same rule as the PIN command: zero becomes 60, and any other value keeps only its
            // low eight bits.
            if (transactionType == 0) {
                getEmvCmdByte[18] = 60;
            } else {
                getEmvCmdByte[18] = (byte) transactionType;
            }

            // 金额
            byte[] amountBytes = getAmountBytes(amount);
            // The amount is reset right after it is copied, so it applies to this read only, even
            // when the read later fails.
            System.arraycopy(amountBytes, 0, getEmvCmdByte, 5, 6);
            amount = "0";
            // 交易日期
            Date nowDate = new Date();
            // The "yyMMddHHmmss" pattern yields 12 digits in the device's default time zone. Six
            // bytes of the converted result are placed at offsets 11–16.
            SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
            byte[] formatBytes = GPMethods.str2bytes(formatter
                    .format(nowDate));
            Log.e(TAG, GPMethods.bytesToHexString(formatBytes));
            System.arraycopy(formatBytes, 0, getEmvCmdByte, 11, 6);

            String randomStr = "";
            String macRandomStr = "";
            String pinRandomStr = "";
            // In both branches macRandomStr equals randomStr, so randomRand and macRand end up
            // holding the same bytes. Only with separateRandoms set to 1 does the PIN request get
            // its own independently drawn factor.
            if (separateRandoms == 1) {
                randomStr = GPMethods.randomHex(4);
                Log.d(TAG, "randomStr:" + randomStr);
                macRandomStr = "" + randomStr;
                Log.d(TAG, "macRandomStr:" + macRandomStr);
                pinRandomStr = GPMethods.randomHex(4);
                Log.d(TAG, "pinRandomStr:" + pinRandomStr);
            } else {
                String tempRandomStr = GPMethods.randomHex(4);
                Log.d(TAG, "randomStr:" + tempRandomStr);
                macRandomStr = "" + tempRandomStr;
                pinRandomStr = "" + tempRandomStr;
                randomStr = tempRandomStr;
            }

            Log.d(TAG, "generate randomStr: " + randomStr);
            // Same factor form as getPin: random hex, "FF", then the first six trace characters.
            // It is copied at offset 19, where eight bytes fit before the end of the command.
            byte[] randomRand = GPMethods.str2bytes(randomStr + "FF"
                    + tranNo.substring(0, 6));
            byte[] macRand = GPMethods.str2bytes(macRandomStr + "FF"
                    + tranNo.substring(0, 6));
            System.arraycopy(randomRand, 0, getEmvCmdByte, 19, randomRand.length);

            byte[] readResponse = new byte[512];

            int length = deviceApi.transCommand(getEmvCmdByte, getEmvCmdByte.length, readResponse, 3000);

            // A reply too short to carry a status word, including a negative return after
            // stopCSwiper, is reported as a trade cancel. No confirm command is sent.
            if (length < 2) {
                Log.w(TAG, "stop readcard back ret=" + length);
                listener.onTradeCancel();
                return;
            }


            // The last two bytes decide the outcome: 80 27 and 80 04 both report onTimeout, and 80
            // 05 reports onTradeCancel. None of these paths sends the confirm command.
            if (readResponse[length - 2] == (byte) 0x80 && readResponse[length - 1] == (byte) 0x27) {
                Log.w(TAG, "read card timeout 8027.");
                listener.onTimeout();
            } else if (readResponse[length - 2] == (byte) 0x80
                    && readResponse[length - 1] == (byte) 0x05) {
                Log.w(TAG, "read card cancel.");
                listener.onTradeCancel();
            } else if (readResponse[length - 2] == (byte) 0x80
                    && readResponse[length - 1] == (byte) 0x04) {
                Log.w(TAG, "read card timeout 8004.");
                listener.onTimeout();
            }

            // 返回9000时解析卡数据
            else if (readResponse[length - 2] == (byte) 0x90
                    && readResponse[length - 1] == (byte) 0x0) {
                // 只返回9000
                if (length == 2) {
                    // A 9000 reply with no data is reported as an unsupported card. The confirm
                    // command is still sent.
                    Log.d(TAG, "9000");
                    listener.onError(-3, "card not support.");
                    confirmTransaction();
                    return;
                }
                // The first reply byte is skipped because it only selects the card branch. The
                // copy spans the 512-byte buffer rather than length bytes, so the parser also
                // receives the status word and the zero bytes after it.
                byte[] responseBuffer = new byte[readResponse.length - 2];
                System.arraycopy(readResponse, 1, responseBuffer, 0, readResponse.length - 3);
                // A first byte of 0 or 2 selects the magnetic branch; any other value is treated
                // as an IC card.
                if (readResponse[0] != 0 && readResponse[0] != 2) {
                    // IC卡

                    String cardNumber = "";
                    String expiryDate = "0000";
                    String cardSeqNum = "";
                    String icData = "";
                    String encTrack2Str = "";

                    IcDataParser parser = new IcDataParser(new byte[]{
                            0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09,
                            0x0A, 0x0B, 0x0C});
                    DataElement[] deArr = parser.parse(responseBuffer);

                    // Fewer than five elements ends the read with onDecodeError(103) and no
                    // confirm. More than five skips every field below, so the defaults remain: an
                    // empty card number, "0000" expiry and empty IC and track data.
                    if (deArr == null || deArr.length < 5) {
                        Log.d(TAG, "readCard ic返回信息不全！");
                        listener.onDecodeError(103);
                        return;
                    } else {
                        if (deArr.length == 5) {
                            if (deArr[0].getValue() != null
                                    && deArr[0].getValue().length > 0) {
                                cardSeqNum = Utils.bytesToHexString(
                                        deArr[0].getValue(),
                                        deArr[0].getValue().length);// 卡序列号
                                Log.d(TAG, "readCard ic cardSeqNum:"
                                        + cardSeqNum);
                            }
                            if (deArr[1].getValue() != null
                                    && deArr[1].getValue().length > 0) {
                                cardNumber = Utils.bytesToHexString(
                                        deArr[1].getValue(),
                                        deArr[1].getValue().length);// 卡号
                                // Any 'f' after the first character causes one trailing character
                                // to be dropped. Example: "1234567890123456789f" becomes the
                                // 19-digit number. Only the last character is removed, wherever
                                // the 'f' sits.
                                if (cardNumber.indexOf("f") > 0) {
                                    cardNumber = cardNumber.substring(0,
                                            cardNumber.length() - 1);
                                }
                                Log.d(TAG, "readCard ic cardNumber:"
                                        + cardNumber);
                            }
                            if (deArr[2].getValue() != null
                                    && deArr[2].getValue().length > 0) {
                                // The read random factor is appended to the IC data hex, so the
                                // receiver gets the factor that was sent in the read command.
                                icData = Utils.bytesToHexString(
                                        deArr[2].getValue(),
                                        deArr[2].getValue().length)
                                        + randomStr;// ic数据域
                                Log.d(TAG, "readCard ic icData:"
                                        + icData);
                            }
                            if (deArr[3].getValue() != null
                                    && deArr[3].getValue().length > 0) {
                                // 磁道信息
                                encTrack2Str = Utils
                                        .bytesToHexString(
                                                deArr[3].getValue(),
                                                deArr[3].getValue().length);
                                Log.d(TAG, "readCard ic encTrack2Ex:"
                                        + encTrack2Str);
                            }
                            if (deArr[4].getValue() != null
                                    && deArr[4].getValue().length > 0) {
                                expiryDate = Utils.bytesToHexString(
                                        deArr[4].getValue(),
                                        deArr[4].getValue().length);// 卡有效期
                                Log.d(TAG, "readCard expiryDate:"
                                        + expiryDate);
                                // Only the first four hex characters of the expiry element are
                                // kept.
                                expiryDate = expiryDate.substring(0, 4);
                            }
                        }
                    }
                    // The MAC input is a hex string in this fixed order: track 2, MAC random, KSN,
                    // CSN, endTime. getMac converts it to bytes, so any change to the order or the
                    // content changes the MAC.
                    String macData = encTrack2Str + macRandomStr
                            + ksn + csn + endtimeStr;

                    // In the IC branch the MAC is computed before the PIN request. The result is
                    // the eight-character MAC followed by the random factor.
                    String mac = getMac(macRand, macData) + macRandomStr;
                    // 获取密码
                    String pinStr = getPin(tranNo, pinRandomStr, transactionType);
                    // "" from getPin means stop, cancel or timeout and null means failure. Only
                    // the remaining case delivers the card data and sends the confirm command.
                    if (pinStr != null && pinStr.length() == 0) {
                        listener.onTradeCancel();
                    } else if (pinStr == null) {
                        listener.onDecodeError(-3);
                    } else {
                        // ksn and csn are passed as one concatenated string. The track 2 byte
                        // count is half its hex length; for example, 48 hex characters give 24.
                        // Track 3 length is 0, the read method is "1" and the IC flag is true.
                        listener.onDecodeCompleted(
                                "保留，暂时不用"
                                ,
                                ksn + csn,
                                // 磁道信息
                                encTrack2Str,
                                0,
                                // 磁2长
                                encTrack2Str.length() / 2,
                                // 磁3长
                                0, randomStr,
                                // 卡号
                                cardNumber,
                                // 卡有效期
                                expiryDate,
                                "",
                                // 磁道读法
                                "1",
                                // mac
                                mac,
                                // IC数据域
                                icData, true,
                                // pin
                                pinStr);
                        confirmTransaction();
                    }
                } else {
                    // MAGNETICCARD
                    String cardNumber = "";
                    String expiryDate = "";
                    String encTrack2Str = "";
                    String encTrack3Str = "";
                    String serviceCode = "";
                    // This branch runs only when the first byte is 0 or 2, so trackRead always
                    // ends up "0" or "2". It is passed to the listener as the read method.
                    String trackRead = null;
                    TrackDataParser parser = new TrackDataParser(
                            new byte[]{0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07,
                                    0x08, 0x09, 0x0A});
                    if (readResponse[0] == 0) {
                        trackRead = "0";
                    } else if (readResponse[0] == 2) {
                        trackRead = "2";
                    }
                    DataElement[] deArr = parser.parse(responseBuffer);
                    // Unlike the IC branch, an incomplete magnetic reply does not stop the read.
                    // Tracks stay empty, and the PIN request and MAC still run. A count above five
                    // also leaves every field empty.
                    if (deArr == null || deArr.length < 4) {
                        encTrack3Str = encTrack2Str = "";
                        Log.d(TAG, "readCard返回信息不全！");
                    } else {
                        // Four elements are read as card number, track 2, expiry and service code,
                        // with no track 3.
                        if (deArr.length == 4) {
                            if (deArr[0].getValue() != null
                                    && deArr[0].getValue().length > 0) {
                                cardNumber = Utils.bytesToHexString(
                                        deArr[0].getValue(),
                                        deArr[0].getValue().length);
                                if (cardNumber.indexOf("f") > 0) {
                                    cardNumber = cardNumber.substring(0,
                                            cardNumber.length() - 1);
                                }
                                Log.d(TAG, "checkCard track cardNumber:"
                                        + cardNumber);
                            }
                            if (deArr[1].getValue() != null
                                    && deArr[1].getValue().length > 0) {
                                // 磁道信息
                                encTrack2Str = Utils
                                        .bytesToHexString(
                                                deArr[1].getValue(),
                                                deArr[1].getValue().length);
                                Log.d(TAG, "readCard encTrack2Ex:"
                                        + encTrack2Str);
                            }
                            if (deArr[2].getValue() != null
                                    && deArr[2].getValue().length > 0) {
                                expiryDate = Utils.bytesToHexString(
                                        deArr[2].getValue(),
                                        deArr[2].getValue().length);// 卡有效期
                                Log.d(TAG, "readCard expiryDate:"
                                        + expiryDate);
                            }
                            if (deArr[3].getValue() != null
                                    && deArr[3].getValue().length > 0) {
                                serviceCode = Utils.bytesToHexString(
                                        deArr[3].getValue(),
                                        deArr[3].getValue().length);
                                Log.d(TAG, "readCard serviceCode:"
                                        + serviceCode);
                                encTrack3Str = "";
                            }
                        } else if (deArr.length == 5) {
                            // Five elements are read as card number, track 2, track 3, expiry and
                            // service code. Here the expiry is kept whole, unlike the
                            // four-character cut in the IC branch.
                            if (deArr[0].getValue() != null
                                    && deArr[0].getValue().length > 0) {
                                cardNumber = Utils.bytesToHexString(
                                        deArr[0].getValue(),
                                        deArr[0].getValue().length);
                                if (cardNumber.indexOf("f") > 0) {
                                    cardNumber = cardNumber.substring(0,
                                            cardNumber.length() - 1);
                                }
                                Log.d(TAG, "checkCard track cardNumber:"
                                        + cardNumber);
                            }
                            if (deArr[1].getValue() != null
                                    && deArr[1].getValue().length > 0) {
                                // 磁道信息
                                encTrack2Str = Utils
                                        .bytesToHexString(
                                                deArr[1].getValue(),
                                                deArr[1].getValue().length);
                                Log.d(TAG, "readCard encTrack2Ex:"
                                        + encTrack2Str);
                            }
                            if (deArr[2].getValue() != null
                                    && deArr[2].getValue().length > 0) {
                                encTrack3Str = Utils
                                        .bytesToHexString(
                                                deArr[2].getValue(),
                                                deArr[2].getValue().length);
                                Log.d(TAG, "readCard encTrack3Ex:"
                                        + encTrack3Str);
                            }
                            if (deArr[3].getValue() != null
                                    && deArr[3].getValue().length > 0) {
                                expiryDate = Utils.bytesToHexString(
                                        deArr[3].getValue(),
                                        deArr[3].getValue().length);// 卡有效期
                                Log.d(TAG, "readCard expiryDate:"
                                        + expiryDate);
                            }
                            if (deArr[4].getValue() != null
                                    && deArr[4].getValue().length > 0) {
                                serviceCode = Utils.bytesToHexString(
                                        deArr[4].getValue(),
                                        deArr[4].getValue().length);
                                Log.d(TAG, "readCard serviceCode:"
                                        + serviceCode);
                            }
                        }

                    }

                    // The magnetic MAC input puts track 3 hex right after track 2. The other parts
                    // follow in the same order as in the IC branch.
                    String macData = encTrack2Str + encTrack3Str + macRandomStr
                            + ksn + csn + endtimeStr;

                    // In this branch the PIN is requested before the MAC, the reverse of the IC
                    // order, so the device receives the two commands in a different sequence.
                    String pinStr = getPin(tranNo, pinRandomStr, transactionType);
                    String mac = getMac(macRand, macData) + macRandomStr;

                    if (pinStr != null && pinStr.length() == 0) {
                        listener.onTradeCancel();
                    } else if (pinStr == null) {
                        listener.onDecodeError(-3);
                    } else {
                        // Differences from the IC callback: combined track 2 and track 3 hex, the
                        // real track 3 byte count, trackRead as the read method, empty IC data and
                        // false for the IC flag.
                        listener.onDecodeCompleted(
                                "保留，暂时不用"
                                ,
                                ksn + csn,
                                // 磁道信息
                                encTrack2Str + encTrack3Str,
                                0,
                                // 磁2长
                                encTrack2Str.length() / 2,
                                // 磁3长
                                encTrack3Str.length() / 2, randomStr,
                                // 卡号
                                cardNumber,
                                // 卡有效期
                                expiryDate,
                                "",
                                // 磁道读法
                                trackRead,
                                // mac
                                mac,
                                // IC数据域
                                "", false,
                                // pin
                                pinStr);

                        confirmTransaction();
                    }

                }
            } else {
                // Any other status word is reported with onError(-3), carrying the whole reply as
                // hex. No confirm command is sent.
                byte[] allbytes = new byte[length];
                System.arraycopy(readResponse, 0, allbytes, 0, length);
                Log.w(TAG,
                        "read card unknow back="
                                + GPMethods.bytesToHexString(allbytes));
                listener.onError(-3,
                        GPMethods.bytesToHexString(allbytes));
            }

        } catch (Exception e) {
            // Catches exceptions from the parsers, substring, arraycopy and getMac, including any
            // listener callback already made in this try block. They are reported as
            // onDecodeError(-3), and the confirm command is still sent.
            e.printStackTrace();
            listener.onDecodeError(-3);
            confirmTransaction();
            return;
        }

    }

    /**
     * 刷卡主方法（smart刷卡器，不取密码）
     */
    private void readSmbtCard(String tranNo, String endtimeStr,
                              int transactionType) {
        // Same command exchange and parsing as readCard, but no PIN is requested.
        // onDecodeCompleted receives null as the PIN, and every completed decode is followed by
        // the confirm command.
        if (!isConnected()) {
            Log.d(TAG, "未连接设备");
            listener.onError(-2, "no device connected.");
            return;
        }
        // Uses getSmbtKsn for the KSN. The CSN comes from the same getCSwiperCsn that readCard
        // uses.
        String ksn = getSmbtKsn();
        String csn = getCSwiperCsn();

        try {
            // Same 27-byte layout as in readCard: amount at 5–10, time at 11–16, parameter at 18
            // and random factor at 19–26.
            byte[] getEmvCmdByte = new byte[]{(byte) 0xF0, (byte) 0x98, 0x00,
                    0x00, (byte) 0x16,
                    // 金额
                    0x00,
                    0x00,
                    0x00,
                    0x00, 0x00,
                    0x00,
                    // 交易日期
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                    0x00,
                    // 参数及随机数因子
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            };

            if (transactionType == 0) {
                getEmvCmdByte[18] = 60;
            } else {
                getEmvCmdByte[18] = (byte) transactionType;
            }

            // 金额
            byte[] amountBytes = getAmountBytes(amount);
            System.arraycopy(amountBytes, 0, getEmvCmdByte, 5, 6);
            // The stored amount is consumed here too, so each read of either kind uses the value
            // set just before it.
            amount = "0";
            // 交易日期
            Date nowDate = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
            byte[] formatBytes = GPMethods.str2bytes(formatter
                    .format(nowDate));
            Log.e(TAG, GPMethods.bytesToHexString(formatBytes));
            System.arraycopy(formatBytes, 0, getEmvCmdByte, 11, 6);

            String randomStr = "";
            String macRandomStr = "";
            String pinRandomStr = "";
            // As in readCard, the MAC random always equals randomStr. pinRandomStr is drawn but
            // never sent, because this path requests no PIN.
            if (separateRandoms == 1) {
                randomStr = GPMethods.randomHex(4);
                Log.d(TAG, "randomStr:" + randomStr);
                macRandomStr = "" + randomStr;
                Log.d(TAG, "macRandomStr:" + macRandomStr);
                pinRandomStr = GPMethods.randomHex(4);
                Log.d(TAG, "pinRandomStr:" + pinRandomStr);
            } else {
                String tempRandomStr = GPMethods.randomHex(4);
                Log.d(TAG, "randomStr:" + tempRandomStr);
                macRandomStr = "" + tempRandomStr;
                pinRandomStr = "" + tempRandomStr;
                randomStr = tempRandomStr;
            }

            Log.d(TAG, "generate randomStr: " + randomStr);
            byte[] randomRand = GPMethods.str2bytes(randomStr + "FF"
                    + tranNo.substring(0, 6));
            byte[] macRand = GPMethods.str2bytes(macRandomStr + "FF"
                    + tranNo.substring(0, 6));
            System.arraycopy(randomRand, 0, getEmvCmdByte, 19, randomRand.length);

            byte[] readResponse = new byte[512];

            int length = deviceApi.transCommand(getEmvCmdByte, getEmvCmdByte.length, readResponse, 3000);

            // A reply shorter than two bytes is reported as onTradeCancel without a confirm
            // command, as in readCard.
            if (length < 2) {
                Log.w(TAG, "stop readcard back ret=" + length);
                listener.onTradeCancel();
                return;
            }


            // These status words map to the same timeout and cancel callbacks as in readCard.
            if (readResponse[length - 2] == (byte) 0x80 && readResponse[length - 1] == (byte) 0x27) {
                Log.w(TAG, "read card timeout 8027.");
                listener.onTimeout();
            } else if (readResponse[length - 2] == (byte) 0x80
                    && readResponse[length - 1] == (byte) 0x05) {
                Log.w(TAG, "read card cancel.");
                listener.onTradeCancel();
            } else if (readResponse[length - 2] == (byte) 0x80
                    && readResponse[length - 1] == (byte) 0x04) {
                Log.w(TAG, "read card timeout 8004.");
                listener.onTimeout();
            }

            // 返回9000时解析卡数据
            else if (readResponse[length - 2] == (byte) 0x90
                    && readResponse[length - 1] == (byte) 0x0) {
                // 只返回9000
                if (length == 2) {
                    Log.d(TAG, "9000");
                    listener.onError(-3, "card not support.");
                    confirmTransaction();
                    return;
                }
                // The parser again receives the whole buffer from offset 1, including the status
                // word and trailing zeros.
                byte[] responseBuffer = new byte[readResponse.length - 2];
                System.arraycopy(readResponse, 1, responseBuffer, 0, readResponse.length - 3);
                if (readResponse[0] != 0 && readResponse[0] != 2) {
                    // IC卡

                    String cardNumber = "";
                    String expiryDate = "0000";
                    String cardSeqNum = "";
                    String icData = "";
                    String encTrack2Str = "";

                    IcDataParser parser = new IcDataParser(new byte[]{
                            0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09,
                            0x0A, 0x0B, 0x0C});
                    DataElement[] deArr = parser.parse(responseBuffer);

                    // An incomplete IC reply ends with onDecodeError(103) and no confirm command.
                    if (deArr == null || deArr.length < 5) {
                        Log.d(TAG, "readCard ic返回信息不全！");
                        listener.onDecodeError(103);
                        return;
                    } else {
                        if (deArr.length == 5) {
                            if (deArr[0].getValue() != null
                                    && deArr[0].getValue().length > 0) {
                                cardSeqNum = Utils.bytesToHexString(
                                        deArr[0].getValue(),
                                        deArr[0].getValue().length);// 卡序列号
                                Log.d(TAG, "readCard ic cardSeqNum:"
                                        + cardSeqNum);
                            }
                            if (deArr[1].getValue() != null
                                    && deArr[1].getValue().length > 0) {
                                cardNumber = Utils.bytesToHexString(
                                        deArr[1].getValue(),
                                        deArr[1].getValue().length);// 卡号
                                if (cardNumber.indexOf("f") > 0) {
                                    cardNumber = cardNumber.substring(0,
                                            cardNumber.length() - 1);
                                }
                                Log.d(TAG, "readCard ic cardNumber:"
                                        + cardNumber);
                            }
                            if (deArr[2].getValue() != null
                                    && deArr[2].getValue().length > 0) {
                                icData = Utils.bytesToHexString(
                                        deArr[2].getValue(),
                                        deArr[2].getValue().length)
                                        + randomStr;// ic数据域
                                Log.d(TAG, "readCard ic icData:"
                                        + icData);
                            }
                            if (deArr[3].getValue() != null
                                    && deArr[3].getValue().length > 0) {
                                // 磁道信息
                                encTrack2Str = Utils
                                        .bytesToHexString(
                                                deArr[3].getValue(),
                                                deArr[3].getValue().length);
                                Log.d(TAG, "readCard ic encTrack2Ex:"
                                        + encTrack2Str);
                            }
                            if (deArr[4].getValue() != null
                                    && deArr[4].getValue().length > 0) {
                                expiryDate = Utils.bytesToHexString(
                                        deArr[4].getValue(),
                                        deArr[4].getValue().length);// 卡有效期
                                Log.d(TAG, "readCard expiryDate:"
                                        + expiryDate);
                                expiryDate = expiryDate.substring(0, 4);
                            }
                        }
                    }
                    // The MAC input order matches the IC branch of readCard, but the KSN part
                    // comes from getSmbtKsn.
                    String macData = encTrack2Str + macRandomStr
                            + ksn + csn + endtimeStr;

                    String mac = getMac(macRand, macData) + macRandomStr;

                    // Without a PIN step there is no cancel check, so every decoded IC read
                    // reaches this callback with a null PIN.
                    listener.onDecodeCompleted(
                            "保留，暂时不用"
                            ,
                            ksn + csn,
                            // 磁道信息
                            encTrack2Str,
                            0,
                            // 磁2长
                            encTrack2Str.length() / 2,
                            // 磁3长
                            0, randomStr,
                            // 卡号
                            cardNumber,
                            // 卡有效期
                            expiryDate,
                            "",
                            // 磁道读法
                            "1",
                            // mac
                            mac,
                            // IC数据域
                            icData, true,
                            // pin
                            null);
                    // Sent after every completed IC decode on this path.
                    confirmTransaction();

                } else {
                    // MAGNETICCARD
                    String cardNumber = "";
                    String expiryDate = "";
                    String encTrack2Str = "";
                    String encTrack3Str = "";
                    String serviceCode = "";
                    String trackRead = null;
                    TrackDataParser parser = new TrackDataParser(
                            new byte[]{0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07,
                                    0x08, 0x09, 0x0A});
                    if (readResponse[0] == 0) {
                        trackRead = "0";
                    } else if (readResponse[0] == 2) {
                        trackRead = "2";
                    }
                    DataElement[] deArr = parser.parse(responseBuffer);
                    // As in readCard, incomplete magnetic data still produces a MAC and a
                    // callback, with empty tracks.
                    if (deArr == null || deArr.length < 4) {
                        encTrack3Str = encTrack2Str = "";
                        Log.d(TAG, "readCard返回信息不全！");
                    } else {
                        if (deArr.length == 4) {
                            if (deArr[0].getValue() != null
                                    && deArr[0].getValue().length > 0) {
                                cardNumber = Utils.bytesToHexString(
                                        deArr[0].getValue(),
                                        deArr[0].getValue().length);
                                if (cardNumber.indexOf("f") > 0) {
                                    cardNumber = cardNumber.substring(0,
                                            cardNumber.length() - 1);
                                }
                                Log.d(TAG, "checkCard track cardNumber:"
                                        + cardNumber);
                            }
                            if (deArr[1].getValue() != null
                                    && deArr[1].getValue().length > 0) {
                                // 磁道信息
                                encTrack2Str = Utils
                                        .bytesToHexString(
                                                deArr[1].getValue(),
                                                deArr[1].getValue().length);
                                Log.d(TAG, "readCard encTrack2Ex:"
                                        + encTrack2Str);
                            }
                            if (deArr[2].getValue() != null
                                    && deArr[2].getValue().length > 0) {
                                expiryDate = Utils.bytesToHexString(
                                        deArr[2].getValue(),
                                        deArr[2].getValue().length);// 卡有效期
                                Log.d(TAG, "readCard expiryDate:"
                                        + expiryDate);
                            }
                            if (deArr[3].getValue() != null
                                    && deArr[3].getValue().length > 0) {
                                serviceCode = Utils.bytesToHexString(
                                        deArr[3].getValue(),
                                        deArr[3].getValue().length);
                                Log.d(TAG, "readCard serviceCode:"
                                        + serviceCode);
                                encTrack3Str = "";
                            }
                        } else if (deArr.length == 5) {
                            if (deArr[0].getValue() != null
                                    && deArr[0].getValue().length > 0) {
                                cardNumber = Utils.bytesToHexString(
                                        deArr[0].getValue(),
                                        deArr[0].getValue().length);
                                if (cardNumber.indexOf("f") > 0) {
                                    cardNumber = cardNumber.substring(0,
                                            cardNumber.length() - 1);
                                }
                                Log.d(TAG, "checkCard track cardNumber:"
                                        + cardNumber);
                            }
                            if (deArr[1].getValue() != null
                                    && deArr[1].getValue().length > 0) {
                                // 磁道信息
                                encTrack2Str = Utils
                                        .bytesToHexString(
                                                deArr[1].getValue(),
                                                deArr[1].getValue().length);
                                Log.d(TAG, "readCard encTrack2Ex:"
                                        + encTrack2Str);
                            }
                            if (deArr[2].getValue() != null
                                    && deArr[2].getValue().length > 0) {
                                encTrack3Str = Utils
                                        .bytesToHexString(
                                                deArr[2].getValue(),
                                                deArr[2].getValue().length);
                                Log.d(TAG, "readCard encTrack3Ex:"
                                        + encTrack3Str);
                            }
                            if (deArr[3].getValue() != null
                                    && deArr[3].getValue().length > 0) {
                                expiryDate = Utils.bytesToHexString(
                                        deArr[3].getValue(),
                                        deArr[3].getValue().length);// 卡有效期
                                Log.d(TAG, "readCard expiryDate:"
                                        + expiryDate);
                            }
                            if (deArr[4].getValue() != null
                                    && deArr[4].getValue().length > 0) {
                                serviceCode = Utils.bytesToHexString(
                                        deArr[4].getValue(),
                                        deArr[4].getValue().length);
                                Log.d(TAG, "readCard serviceCode:"
                                        + serviceCode);
                            }
                        }

                    }

                    String macData = encTrack2Str + encTrack3Str + macRandomStr
                            + ksn + csn + endtimeStr;

                    // This is the only device command after parsing before the callback, because
                    // this path requests no PIN.
                    String mac = getMac(macRand, macData) + macRandomStr;

                    // Same magnetic callback as in readCard, with a null PIN. trackRead is "0" or
                    // "2".
                    listener.onDecodeCompleted(
                            "保留，暂时不用"
                            ,
                            ksn + csn,
                            // 磁道信息
                            encTrack2Str + encTrack3Str,
                            0,
                            // 磁2长
                            encTrack2Str.length() / 2,
                            // 磁3长
                            encTrack3Str.length() / 2, randomStr,
                            // 卡号
                            cardNumber,
                            // 卡有效期
                            expiryDate,
                            "",
                            // 磁道读法
                            trackRead,
                            // mac
                            mac,
                            // IC数据域
                            "", false,
                            // pin
                            null);

                    // Sent after every completed magnetic decode on this path.
                    confirmTransaction();

                }
            } else {
                // Any unknown status is reported as hex through onError(-3), as in readCard.
                byte[] allbytes = new byte[length];
                System.arraycopy(readResponse, 0, allbytes, 0, length);
                Log.w(TAG,
                        "read card unknow back="
                                + GPMethods.bytesToHexString(allbytes));
                listener.onError(-3,
                        GPMethods.bytesToHexString(allbytes));
            }

        } catch (Exception e) {
            // Exceptions end in onDecodeError(-3) followed by the confirm command, as in readCard.
            e.printStackTrace();
            listener.onDecodeError(-3);
            confirmTransaction();
            return;
        }

    }

    /**
     * Fetches the KSN, passes the same string to onGetKsnCompleted on the calling thread and
     * returns it. A failed fetch delivers "" through both.
     */
    @Override
    public String getCSwiperKsn() {
        String ksn = getKsn();
        listener.onGetKsnCompleted(ksn);
        return ksn;
    }

    /**
     * 蓝牙设备连接
     */
    @Override
    public boolean connectBluetoothDevice(int btDeviceType, String macAddressSrc) {
        // 当前只处理蓝牙的MAC连接

        boolean res = false;
        // A null or blank address returns false before any listener call.
        // BlueToothConfig.mBluetoothAdapter must already be set. Android's getRemoteDevice throws
        // on a malformed address, and the catch block turns that into onDetectNoBlueTooth and a
        // false result.
        try {
            if (macAddressSrc == null || macAddressSrc.trim().length() <= 0) {
                return res;
            }
            // onBluetoothBounding always comes before the matching onBluetoothBounded or
            // onDetectNoBlueTooth.
            listener.onBluetoothBounding();
            BluetoothDevice remoteDevice = BlueToothConfig.mBluetoothAdapter.getRemoteDevice(macAddressSrc);
            if (remoteDevice == null) {
                listener.onDetectNoBlueTooth();
                return res;
            }
            // The driver's connect result decides which callback follows and becomes the return
            // value.
            connectFlag = deviceApi.connect(remoteDevice);
            if (connectFlag) {
                listener.onBluetoothBounded();
            } else {
                listener.onDetectNoBlueTooth();
            }
            Log.d("connectBluetoothDevice", "connectFlag=" + connectFlag);
        } catch (Exception e) {
            connectFlag = false;
            listener.onDetectNoBlueTooth();
            e.printStackTrace();
        }
        // On an exception the result is false, because the catch block cleared connectFlag.
        res = connectFlag;
        return res;
    }

    /**
     * 打印机打印数据
     */
    @Override
    public void printData(String data) {
        // Only logs the data; nothing is sent to the device.
        Log.d(TAG, "打印信息 data=" + data);

    }

    /**
     * ic卡写入数据
     */
    @Override
    public void sendOnlineProcessResult(String tlv) {
        // Only logs the TLV string; no command writes it to the card.
        Log.d(TAG, "写入IC卡 tlv=" + tlv);
    }

    /**
     * 检测设备是否在位
     */
    @Override
    public boolean isDevicePresent() {
        Log.d(TAG, "call isDevicePresent...");
        // Reports the shared BlueToothUtil link flag, not whether a reader actually answers a
        // command.
        return isConnected();
    }

    /**
     * 断开蓝牙连接
     */
    @Override
    public void disconnectBT() {
        // The log line does not stop execution. disconnectDevice still runs and itself returns
        // early when no link exists, and its result is discarded.
        if (!isConnected()) {
            Log.d(TAG, "未检测到设备");
        }
        try {
            disconnectDevice();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
