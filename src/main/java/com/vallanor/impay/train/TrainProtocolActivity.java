/*
 * Shows the train ticket notice: it reads the raw text resource, decodes it as UTF-8 and puts it
 * in a TextView whose text is shaded from white to light gray.
 */
package com.vallanor.impay.train;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.IpayXMLData;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class TrainProtocolActivity extends BaseActivity
{
    private TextView mTvProtocol;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protocol);
        initTitle(R.string.title_train_protocol);
        mTvProtocol = (TextView) findViewById(R.id.tv_protocol);
        
        // The gradient runs vertically over the first 20 pixels, and CLAMP keeps every row below
        // that light gray.
        Shader shader = new LinearGradient(0, 0, 0, 20, Color.WHITE, Color.LTGRAY, Shader.TileMode.CLAMP);
        mTvProtocol.getPaint().setShader(shader);
        
        // The buffer starts at 8192 bytes and grows as bytes are appended one at a time.
        ByteArrayBuffer bb = new ByteArrayBuffer(8192);
        int current = 0;
        try (InputStream is = getResources().openRawResource(R.raw.train_notice))
        {
            while ((current = is.read()) != -1)
            {
                bb.append(current);
            }
        }
        catch (IOException e)
        {
            // On a read error the bytes already read are still shown.
            e.printStackTrace();
        }
        LogUtil.printInfo(EncodingUtils.getString(bb.toByteArray(), "UTF8"));
        // Windows line breaks become single newlines so the TextView shows no doubled line ends.
        mTvProtocol.setText(EncodingUtils.getString(bb.toByteArray(), "UTF8").replaceAll("\r\n", "\n"));
    }
    
    @Override
    protected void handleResult(IpayXMLData xmlData)
    {
        
    }
    
}
