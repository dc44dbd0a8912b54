/*
 * Downloads a server-generated Excel export while an indeterminate progress dialog is shown, then
 * opens the saved file. onCreate sets up the views, then initData chooses the request by the
 * service string. "V3En.ProblemBills.ExportJg" goes to the problem-bill export, and any other
 * value goes to the confirmation-sheet export. Both store an enqueued Retrofit call in call, and
 * on response download streams the body on a new thread into Util.getInnerSDCardPath()+name. The
 * shared call lets the cancel button abort the request, and lets download skip opening an export
 * that was cancelled.
 */
package com.example.tjhd.project_details.change_negotiation.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;

import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.file.FileLoadingDialog;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.services.ApiService;
import com.hjq.toast.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExportExcelLoadingDialog extends AlertDialog implements BaseInterface {
    private Button mCancel;
    private ProgressBar progressBar;//进度条
    private String service;
    private String code;
    private String name;
    private Activity act;
    private Call<ResponseBody> call;
    /**
     * name is the saved file name, and code and service are sent with the request. Nothing is
     * requested until the dialog is shown and onCreate runs.
     */
    public ExportExcelLoadingDialog(Activity act,String name,String code,String service) {
        super(act);
        this.act=act;
        this.name=name;
        this.code=code;
        this.service=service;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_loading_dialog);
        initView();
        // initData runs before initViewOper, so call is already assigned when the cancel listener
        // can first fire.
        initData();
        initViewOper();
    }
    @Override
    public void initView() {
        progressBar=findViewById(R.id.file_loading_dialog_progressbar);
        progressBar.setIndeterminate(true);
        progressBar.setProgressDrawable(act.getResources().getDrawable(R.drawable.progressbar_indeterminate_blue));
        Animation anim = AnimationUtils.loadAnimation(act, R.anim.progressbar_translate);
        progressBar.startAnimation(anim);
        mCancel=findViewById(R.id.file_loading_dialog_Cancel);
    }

    public void initData() {
        if(service.equals("V3En.ProblemBills.ExportJg")){
            postProblemBillsExportJg();
        }else{
            postConfirmationSheet();
        }
    }

    //问题单导出
    private void postProblemBillsExportJg(){
        // The save directory is created before the request, so the FileOutputStream in download
        // can open a file inside it.
        File file = new File(Util.getInnerSDCardPath());
        if(!file.exists()){
            file.mkdirs();//创建保存目录
        }
        call = ApiManager.getInstance().create(ApiService.class)
                .postV3En_ProblemBills_ExportJg(service,code);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit also calls onResponse for HTTP error statuses, with a null body, and
                // download reports that case as a failed export.
                download(response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A call cancelled with the dialog is no failure to report.
                if (!call.isCanceled()) {
                    ToastUtils.show("导出失败");
                }
                closeDialog();
            }
        });
    }

    //导出确认单Excel
    private void postConfirmationSheet(){
        File file = new File(Util.getInnerSDCardPath());
        if(!file.exists()){
            file.mkdirs();//创建保存目录
        }
        call = ApiManager.getInstance().create(ApiService.class)
                .postV3En_ChangeExport_ConfirmationSheet(service,code);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                download(response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A call cancelled with the dialog is no failure to report.
                if (!call.isCanceled()) {
                    ToastUtils.show("导出失败");
                }
                closeDialog();
            }
        });
    }

    private void download(Response<ResponseBody> response){
        // The copy runs off the UI thread, so closeDialog and the toasts are called from this
        // worker thread.
        new Thread(){
            @Override
            public void run() {
                super.run();
                if(response.body()==null){
                    ToastUtils.show("导出失败");
                    closeDialog();
                    return;
                }
                try {
                    // name is appended straight onto the directory string with no separator added.
                    String savePath=Util.getInnerSDCardPath()+ExportExcelLoadingDialog.this.name;
                    InputStream input = response.body().byteStream();
                    FileOutputStream fos = new FileOutputStream(savePath);
                    // This is a 4 KB buffer, and each pass writes only the count bytes actually
                    // read.
                    byte[] bytes = new byte[1024*4];
                    long total = response.body().contentLength();
                    long current=0;
                    while (true){
                        int count=input.read(bytes);
                        if(count==-1){
                            break;
                        }
                        fos.write(bytes,0,count);
                        current+=count;
                        // This is the percentage done: 8192 of 32768 bytes gives 8192*100/32768 =
                        // 25.
                        long f=(current*100/total);
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                    // The stream is closed before the file is opened, so the viewer sees the full
                    // content. An export cancelled with the dialog is not opened.
                    fos.close();
                    if (!call.isCanceled()) {
                        FileLoadingDialog.OpenFile(act,savePath);
                    }
                } catch (IOException e) {
                    ToastUtils.show("导出失败");
                }
                closeDialog();
            }
        }.start();
    }

    public void initViewOper() {
        mCancel.setOnClickListener(view -> {
            // Cancelling makes onFailure skip its toast, and makes download skip opening the file
            // if the body was already arriving.
            call.cancel();
            closeDialog();
        });
    }

    public void closeDialog() {
        // The isShowing check lets closeDialog run more than once. For example, the cancel button
        // and then the cancelled call's onFailure both call it.
        if(this.isShowing()){
            this.dismiss();
        }
    }
}
