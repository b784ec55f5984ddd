package com.example.project.yunxianfeng.activity;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * 扫码界面，IndexActivity 交给 IntentIntegrator 的捕捉界面
 */

public class ScanActivity extends CaptureActivity {
}
