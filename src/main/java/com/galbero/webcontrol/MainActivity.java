/*
 * Launcher screen whose main job is to start MainService. It shows the device's IP address when
 * one can be found and wires three buttons to fixed screen orientations. It then finishes at once,
 * so the service keeps running without this screen staying open.
 */
package com.galbero.webcontrol;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.galbero.webcontrol.databinding.ActivityMainBinding;
import com.galbero.util.NetworkUtil;

import timber.log.Timber;

/**
 * 应用程序主页面
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 加载布局
        ActivityMainBinding binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // When no address is found, the info view keeps the text it has in the layout.
        String ipAddress = NetworkUtil.getIpAddress(this);
        if (!TextUtils.isEmpty(ipAddress)) {
            binding.info.setText(ipAddress);
        }

        binding.landscape.setOnClickListener(this);
        binding.portrait.setOnClickListener(this);
        binding.unspecified.setOnClickListener(this);

        // Starting the service again on a later launch is harmless, because start() only creates
        // servers whose fields are still null.
        startService(new Intent(this, MainService.class));

        // 启动服务后立即关闭页面
        finish();
    }

    @Override
    public void onClick(View view) {
        Timber.d(view.toString());
        // Each button id maps to one requested orientation, and clicks from any other view are
        // ignored.
        switch (view.getId()) {
            case R.id.landscape:
                // 横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.portrait:
                // 竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.unspecified:
                // 不指定屏幕方向
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }
    }

}
