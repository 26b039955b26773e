/*
 * Records microphone audio as AMR-NB into one fixed file, temp.amr under EglsBase.externalFileDir,
 * and on stop passes the whole file's bytes to native code through AGMNativeHelper. start() must
 * come before stop(). The single MediaRecorder field is the shared state, and calling start()
 * again discards any recording in progress.
 */
package com.norlavex.manager.bean;

import android.media.MediaRecorder;

import com.norlavex.manager.natives.AGMNativeHelper;
import com.norlavex.support.components.EglsBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AGMAudioRecorder {

	String audioFilePath;
	private MediaRecorder mMediaRecorder;


    /**
     * 开始录音
     *
     * @throws IOException
     */
    public void start() throws IOException {
        // Frees a recorder left from an earlier start() so only one holds the microphone; each
        // recording overwrites the same file.
        release();
        File fileDir = new File(EglsBase.externalFileDir);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        audioFilePath = EglsBase.externalFileDir + File.separator + "temp.amr";
        File audioFile = new File(audioFilePath);
        if (audioFile.exists()) {
            audioFile.delete();
        }

        // MediaRecorder needs this order: source, then format, then encoder and output file, then
        // prepare() before start(); prepare() throws IOException if the file cannot be opened.
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mMediaRecorder.setOutputFile(audioFilePath);
        mMediaRecorder.prepare();
        mMediaRecorder.start();
    }

    /**
     * 停止录制
     *
     */
    public void stop() throws IOException {
    	
	    if (mMediaRecorder != null) {
	        mMediaRecorder.stop();
	        // The whole finished clip is read and handed to native code; the recorder is released
	        // at once, so a second stop() does nothing.
	        FileInputStream inputStream = new FileInputStream(audioFilePath);
			byte[] audioBytes = new byte[inputStream.available()];
			inputStream.read(audioBytes);
			
            AGMNativeHelper.nativeSendRecordData(audioBytes);
            inputStream.close();
            release();
        }
	}

	

	private void release(){
		if(mMediaRecorder != null){
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}
}
