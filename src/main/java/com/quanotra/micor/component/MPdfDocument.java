/*
 * Renders ECG recordings as one-page PDF reports and shares the resulting files. After setData
 * stores the patient header and a copy of the record list, generateDocument builds one PdfDocument
 * per record. In each, drawFrame draws the bordered header, patient fields, note box and footer,
 * and fixes the graph area size on the first page after setData. drawECG then reads 7500 samples
 * and has drawRawData plot three 10-second rows on a double-resolution scratch bitmap that is
 * scaled onto the page. generateFdaXml reads the first record's samples the same way and passes
 * them to FDAXml, and static helpers hand finished files to an email chooser or the print service.
 */
package com.quanotra.micor.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.print.PrintManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.quanotra.micor.DateHelper;
import com.quanotra.micor.R;
import com.quanotra.micor.enums.Unit;
import com.quanotra.micor.fda.Profile;
import com.quanotra.micor.fda_sample.FDAXml;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MPdfDocument {
	private final static boolean _DEBUG = true;

	private Context mContext;
	private PDFArgs.PAGE_SIZE mPageSize;
	/**
	 * Copy made by setData; each entry becomes one PDF, and its size is the total shown in every
	 * page footer. It stays null until setData runs, so both generate methods need setData first.
	 */
	private ArrayList<RecordInfo> mFileArrList;
	private String mUserName;
	private String mGender;
	private int mAge;
	private String mDeviceSN;

	/**
	 * Shared paints whose style, width, size and typeface are changed step by step while drawing,
	 * so each step sets what it relies on before it draws.
	 */
	private Paint mPaint = new Paint(), mGridPaint = new Paint(), mUnitPaint = new Paint(), mDataPaint = new Paint();
	/**
	 * Launcher icon, decoded on the first drawFrame and reused for every later page.
	 */
	private Bitmap mBmpIcon = null;
    /**
     * Scratch bitmap created on the first drawRawData call and reused for every row and record.
     * Its size is fixed then, which suits later calls because every row spans 10 seconds and
     * graphWidth depends only on the page width.
     */
    private Bitmap mBmpTemp;
	private PdfDocument mDocument;
	/**
	 * Set to -1 by setData and computed by the next drawFrame; drawECG and drawRawData size the
	 * trace rows from them.
	 */
	private float graphWidth, graphHeight;	// for calculate temp bitmap size

	/**
	 * Per-recording data: folder path plus file name plus a suffix locates the sample file, start
	 * time names the PDF and labels the traces, and the note fills the note box. End time has no
	 * setter and is read only by generateFdaXml.
	 */
	public static class RecordInfo {
		private String mFolderPath;
		private String mFileName;
		private Date mStartTime;
		private Date mEndTime;
		private String mNote;
		private int avg_bpm;
		
		public RecordInfo(String folderPath, String fileName, Date startTime, Date endTime, String note, int avg_bpm) {
			mFolderPath = folderPath;
			mFileName = fileName;
			mStartTime = startTime;
			mEndTime = endTime;
			mNote = note;
			this.avg_bpm = avg_bpm;
		}
		
		public String getFolderPath() {
			return mFolderPath;
		}
		
		public String getFileName() {
			return mFileName;
		}
		
		public Date getStartTime() {
			return mStartTime;
		}
		
		public Date getEndTime() {
			return mEndTime;
		}
		
		public String getNote() {
			return mNote;
		}
		
		public void setFolderPath(String folderPath) {
			mFolderPath = folderPath;
		}
		
		public void setFileName(String mFileName) {
			this.mFileName = mFileName;
		}
		
		public void setStartTime(Date mStartTime) {
			this.mStartTime = mStartTime;
		}
		
		public void setNote(String mNote) {
			this.mNote = mNote;
		}

        public int getAvgBpm() {
            return avg_bpm;
        }
	}
	
	public MPdfDocument(Context context, PDFArgs.PAGE_SIZE pageSize) {
		mContext = context;
		mPageSize = pageSize;
	}
	
	public void setData(String userName, String gender, int age, String deviceSN, ArrayList<RecordInfo> files) {
		mUserName = userName;
		mGender = gender;
		mAge = age;
		mDeviceSN = deviceSN;
		// ArrayList.clone is shallow, so adding or removing entries in the caller's list later has
		// no effect here, but the RecordInfo objects are shared.
		mFileArrList = (ArrayList<RecordInfo>) files.clone();
		// Negative values make the next drawFrame recompute the graph area.
		graphHeight = -1;
		graphWidth = -1;
	}
	
	/**
	 * Writes one single-page PDF per record and returns the path of the last record handled; a
	 * failed save leaves null until a later record's path replaces it. With an empty list nothing
	 * is written and null is returned.
	 */
	public String generateDocument(String rootPath, boolean filter, ECGGraphArgs.GAIN gain, int reverse) {
		String result = null;
		
		if (mFileArrList.size() >= 1) {
            SimpleDateFormat FILE_SDF = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
            String timestamp;
            for (int i = 0; i < mFileArrList.size(); i++) {

                timestamp = FILE_SDF.format(mFileArrList.get(i).getStartTime());
                // For example, a record starting at 09:05:30 on 2 March of some year, for user
                // Ann, gives rootPath + "yyyy-MM-dd_09:05:30 Ann.pdf" with that date filled in.
                result = rootPath + timestamp + " " + mUserName + ".pdf";
                File file = new File(result);
                // Only the immediate parent directory is created; mkdir does not create missing
                // ancestors.
                File parent = new File(file.getParent());
                if (!parent.exists()) {
                    parent.mkdir();
                }
                mDocument = new PdfDocument();

                // Each document holds a single page, but its number is i + 1 so the footer reads
                // as that record's position in the whole list.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(mPageSize.getWidth(), mPageSize.getHeight(), i + 1).create();

                PdfDocument.Page page = mDocument.startPage(pageInfo);
                int avg_bpm = mFileArrList.get(i).getAvgBpm();
                // drawFrame must run before drawECG, because it sets graphWidth and graphHeight,
                // which drawECG and drawRawData use to size the rows.
                drawFrame(page.getCanvas(), mFileArrList.get(i).getStartTime(), mFileArrList.get(i).getNote(), avg_bpm, pageInfo.getPageNumber());
                drawECG(page.getCanvas(), mFileArrList.get(i).getStartTime(), mFileArrList.get(i).getFolderPath(), mFileArrList.get(i).getFileName(), filter, gain, reverse);

                mDocument.finishPage(page);

                //根據你的檔名來存PDF
                try {
                    savePDFFile(result, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = null;
                }
                // Each record gets a fresh PdfDocument, which is closed once its file has been
                // written.
                mDocument.close();
            }
		}

		return result;
	}

	private void savePDFFile(String filePath, boolean compress) throws Exception {
		OutputStream out = new FileOutputStream(filePath);
		debug("savePDFFile begin");
		
		// Only the uncompressed path writes anything. With compress true, the output file is
		// opened and left empty. The file is closed whether or not the write succeeds.
		try {
			if (true != compress) {
				// The whole document is buffered in memory and then copied to the file in one
				// write.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				mDocument.writeTo(baos);
				
				baos.writeTo(out);
				baos.flush();
				baos.close();
				out.flush();
			}
		} finally {
			out.close();
		}

		debug("savePDFFile end");
	}
	
	/**
	 * Draws every non-trace part of a page. The note, mUserName and mGender must be non-null,
	 * since their length() is taken for measuring.
	 */
	private void drawFrame(Canvas canvas, Date startTime, String note, int avg_bpm, int pageNumber) {
		Rect bounds = new Rect();
		
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2.5f);
		mPaint.setColor(Color.BLACK);
		
        // Outer border inset 25 horizontally and 11 vertically. The lines at 76 and 144 split off
        // a 65-high header band and a 68-high patient band, and a footer line sits 28 above the
        // bottom border.
        canvas.drawRect(25f, 11f, mPageSize.getWidth() - 25f, mPageSize.getHeight() - 11f, mPaint);
		canvas.drawLine(25f, 76f, mPageSize.getWidth()-25f, 76f, mPaint);
		canvas.drawLine(25f, 144f, mPageSize.getWidth()-25f, 144f, mPaint);

		// Patient band columns are placed at 1.75, 3 and 4 fifths of the inner width; for a page
		// 595 wide the inner width is 545, each fifth is 109, and the dividers fall at x = 215.75,
		// 352 and 461.
		canvas.drawLine(25f+((mPageSize.getWidth()-25f-25f)/5f)*1.75f, 76f, 25f+((mPageSize.getWidth()-25f-25f)/5f)*1.75f, 144f, mPaint);
		canvas.drawLine(25f+((mPageSize.getWidth()-25f-25f)/5f)*3f, 76f, 25f+((mPageSize.getWidth()-25f-25f)/5f)*3f, 144f, mPaint);
		canvas.drawLine(25f+((mPageSize.getWidth()-25f-25f)/5f)*4f, 76f, 25f+((mPageSize.getWidth()-25f-25f)/5f)*4f, 144f, mPaint);

		canvas.drawLine(25f, mPageSize.getHeight()-11f-28f, mPageSize.getWidth()-25f, mPageSize.getHeight()-11f-28f, mPaint);
		mPaint.setStrokeWidth(1.0f);
        canvas.drawRect(30f, mPageSize.getHeight()-11f-28f-5f-130f,
                mPageSize.getWidth()-25f-5f,
                mPageSize.getHeight()-11f-28f-5f,
                mPaint);

		
		if (mBmpIcon == null) {
			mBmpIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
		}
		Rect rectSrc = new Rect(0,0,mBmpIcon.getWidth(),mBmpIcon.getHeight());
		Rect rectDes = new Rect();
		int paddingIcon = 8;
		// The icon fills the 65-high header band minus 8 padding on each side: a 49 by 49 square
		// at (33, 19).
		rectDes.left = (int)(25f+paddingIcon);
		rectDes.top = (int)(11f+paddingIcon);
		rectDes.right = (int)(rectDes.left+65f-16);
		rectDes.bottom = (int)(rectDes.top+65f-16);
		canvas.drawBitmap(mBmpIcon, rectSrc, rectDes, mPaint);

		// Show the application name
		String appName;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(32);
		mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		appName = mContext.getString(R.string.app_name);
		mPaint.getTextBounds(appName, 0, appName.length(), bounds);
		float x = rectDes.right+paddingIcon;
		// Vertically centers the title's baseline in the 65-high header band using its measured
		// height.
		float y = 11f + bounds.height() + (65f-bounds.height())/2f;
		canvas.drawText(appName, x, y, mPaint);
		
		// Get record date
		String zsRecordDate, zsDeviceSN;
		int w1, w2, h1, h2;
		mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		mPaint.setTextSize(20);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        if (true == DateHelper.is24HourFormat(mContext)) {
            SimpleDateFormat HH_MM = new SimpleDateFormat("HH:mm:ss");
            zsRecordDate = mContext.getString(R.string.PDF_RECORD_TIME, sdf.format(startTime) + " " + HH_MM.format(startTime));
        } else {
            SimpleDateFormat HH_MM_A = new SimpleDateFormat("hh:mm:ss a");
            zsRecordDate = mContext.getString(R.string.PDF_RECORD_TIME, sdf.format(startTime) + " " + HH_MM_A.format(startTime));
        }
		mPaint.getTextBounds(zsRecordDate, 0, zsRecordDate.length(), bounds);
		w1 = bounds.width();
		h1 = bounds.height();
		zsDeviceSN = mContext.getString(R.string.PDF_DEVICE_SN, mDeviceSN);
		mPaint.getTextBounds(zsDeviceSN, 0, zsDeviceSN.length(), bounds);
		w2 = bounds.width();
		h2 = bounds.height();
		
		x = mPageSize.getWidth()-25f-paddingIcon-w1;
		// Two lines are spread evenly in a band: the gap (band − h1 − h2) / 3 comes before,
		// between and after them. With h1 = h2 = 15 in the 65 band the gap is about 11.7, giving
		// baselines near 37.7 and 64.3.
		y = 11f + (65f-h1-h2)/3f + h1;
		canvas.drawText(zsRecordDate, x, y, mPaint);
		x = mPageSize.getWidth()-25f-paddingIcon-w2;
		y = 11f + (65f-h1-h2)/3f*2 + h1 + h2;
		canvas.drawText(zsDeviceSN, x, y, mPaint);
		
		// Show User Name
		String zsNameTitle;
		zsNameTitle = mContext.getString(R.string.PDF_TITLE_NAME);
		mPaint.getTextBounds(zsNameTitle, 0, zsNameTitle.length(), bounds);
		h1 = bounds.height();
		mPaint.getTextBounds(mUserName, 0, mUserName.length(), bounds);
		h2 = bounds.height();
		
		x = 25f + paddingIcon;
		y = 76f + (68f-h1-h2)/3f + h1;
		mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		canvas.drawText(zsNameTitle, x, y, mPaint);
		y = 76f + (68f-h1-h2)/3f*2 + h1 + h2;
		mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		canvas.drawText(mUserName, x, y, mPaint);
		
		// Show Gender
		String zsGenderTitle;
		zsGenderTitle = mContext.getString(R.string.PDF_TITLE_GENDER);
		mPaint.getTextBounds(zsGenderTitle, 0, zsGenderTitle.length(), bounds);
		h1 = bounds.height();
		mPaint.getTextBounds(mGender, 0, mGender.length(), bounds);
		h2 = bounds.height();
		x = 25f + ((mPageSize.getWidth()-25f-25f)/5f)*1.75f + paddingIcon;
		y = 76f + (68f-h1-h2)/3f + h1;
		mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		canvas.drawText(zsGenderTitle, x, y, mPaint);
		y = 76f + (68f-h1-h2)/3f*2 + h1 + h2;
		mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		canvas.drawText(mGender, x, y, mPaint);
		
		// Show Age
		String zsAgeTitle;
		zsAgeTitle = mContext.getString(R.string.PDF_TITLE_AGE);
		mPaint.getTextBounds(zsAgeTitle, 0, zsAgeTitle.length(), bounds);
		w1 = bounds.width();
		h1 = bounds.height();
		mPaint.getTextBounds(String.valueOf(mAge), 0, String.valueOf(mAge).length(), bounds);
		h2 = bounds.height();
		x = 25f + ((mPageSize.getWidth()-25f-25f)/5f)*3f + paddingIcon;
		y = 76f + (68f-h1-h2)/3f + h1;
		mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		canvas.drawText(zsAgeTitle, x, y, mPaint);
		// The age value starts where the age title ends, offset by the title's measured width w1.
		x = 25f + ((mPageSize.getWidth()-25f-25f)/5f)*3f + paddingIcon + w1;
		y = 76f + (68f-h1-h2)/3f*2 + h1 + h2;
		mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		canvas.drawText(String.valueOf(mAge), x, y, mPaint);

		// Show BPM
		String zsBpmTitle;
		zsBpmTitle = mContext.getString(R.string.avg_bpm);
		mPaint.getTextBounds(zsBpmTitle, 0, zsBpmTitle.length(), bounds);
		w1 = bounds.width();
		h1 = bounds.height();
		mPaint.getTextBounds(String.valueOf(avg_bpm), 0, String.valueOf(avg_bpm).length(), bounds);
		w2 = bounds.width();
		h2 = bounds.height();
		x = 25f + ((mPageSize.getWidth()-25f-25f)/5f)*4f + paddingIcon;
		y = 76f + (68f-h1-h2)/3f + h1;
		mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		canvas.drawText(zsBpmTitle, x, y, mPaint);
		// The average bpm value is right-aligned to the page's inner edge, unlike the other
		// patient values.
		x = mPageSize.getWidth() - 25f - paddingIcon - w2;
		y = 76f + (68f-h1-h2)/3f*2 + h1 + h2;
		mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		canvas.drawText(String.valueOf(avg_bpm), x, y, mPaint);

		// Show "Note"
		String zsNoteTitle;
		zsNoteTitle = mContext.getString(R.string.PDF_TITLE_NOTE);
		mPaint.getTextBounds(zsNoteTitle, 0, zsNoteTitle.length(), bounds);
		x = 25f+paddingIcon;
		// The note title sits 8 above the 130-high note box, whose top is 5 above the footer line.
		y = mPageSize.getHeight()-11f-28f-5f-130f-paddingIcon;
		mPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
		canvas.drawText(zsNoteTitle, x, y, mPaint);
		
		// Show selected user notes
		mPaint.setTextSize(14);
		// Measured with the size-14 monospace paint only to size the graph area below; the note
		// itself is drawn with its own TextPaint.
		mPaint.getTextBounds(note, 0, note.length(), bounds);
		
		if (graphWidth < 0 || graphHeight < 0) {
			graphWidth = mPageSize.getWidth()-25f-25f-3f-3f;
			// Graph area runs from the patient band bottom (144) to just above the note title. For
			// a page 842 high, y = 842 − 11 − 28 − 5 − 130 − 8 = 660, and a note 10 high gives 660
			// − 10 − 8 − 16 − 144 = 482.
			graphHeight = y-bounds.height()-8f-16f-144f;
		}
		
		// Footer for Page number
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(1.5f);
		mPaint.setTextSize(18);
        // The total in the footer is the number of records, since each record becomes its own
        // one-page file.
        String mPageNumberHint = mContext.getString(R.string.PDF_TITLE_PAGES, pageNumber, mFileArrList.size());
        mPaint.getTextBounds(mPageNumberHint, 0, mPageNumberHint.length(), bounds);
        x = mPageSize.getWidth() - 25f - bounds.width() - 5f;
        y = mPageSize.getHeight() - 11f - bounds.height() / 2;
        canvas.drawText(mPageNumberHint, x, y, mPaint);
		
		// Draw note
		int padding = 5;
		x = 30f+padding;
		y = mPageSize.getHeight()-11f-28f-5f-130f+padding;
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(14);
		// The note box spans x = 30 to width − 30; subtracting 10 more leaves the 5 padding on
		// each side.
		int width = (int)(mPageSize.getWidth()-25f-5f-30f-10);
		StaticLayout layout = new StaticLayout(note, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
		// StaticLayout draws from the canvas origin, so the canvas is moved to the box corner and
		// moved back afterwards.
		canvas.translate(x, y);
		layout.draw(canvas);
		canvas.translate(-x, -y);
		
		canvas.save();
	}

	/**
	 * Reads exactly 7500 samples, one per line, from the filtered or unfiltered result file. It
	 * then draws three stacked 10-second rows covering seconds 0–10, 10–20 and 20–30.
	 */
	private void drawECG(Canvas canvas, Date startTime, String folderPath, String fileName, boolean filter, ECGGraphArgs.GAIN gain, int reverse) {
		FileReader fr = null;
		BufferedReader br;
		float[] rawData = new float[7500];
		
		try {
			if (filter) {
				fr = new FileReader(folderPath+fileName+"_ECG_RESULT_OPT.txt");
			} else {
				fr = new FileReader(folderPath+fileName+"_ECG_RESULT.txt");
			}
			br = new BufferedReader(fr);
			// A missing file, a line that is not a number, or fewer than 7500 lines throws here;
			// the page then keeps its frame but gets no trace.
			for (int i = 0; i < rawData.length; i++) {
				rawData[i] = Float.valueOf(br.readLine());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			try {
				if (fr != null) fr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Three rows share the graph height minus two 8-high gaps; with graphHeight 482, h =
		// 155.33 and the rows start at y = 152, 315.33 and 478.67.
		float h = (graphHeight - 16)/3f;
		float x1 = 28f;
		float x2 = mPageSize.getWidth()-25f-3f;
		float y1 = 152f;
		float y2 = y1+h;
		drawRawData(canvas, rawData, gain, reverse, startTime, 0, 10, x1, x2, y1, y2);
		y1 += 8 + h; y2 += 8 + h;
		drawRawData(canvas, rawData, gain, reverse, startTime, 10, 20, x1, x2, y1, y2);
		y1 += 8 + h; y2 += 8 + h;
		drawRawData(canvas, rawData, gain, reverse, startTime, 20, 30, x1, x2, y1, y2);
	}
	
	/**
	 * Heavy lines every 25 grid steps, medium lines every 5, and hairlines (stroke width 0)
	 * otherwise: pos 0 is heavy, 10 is medium and 7 is a hairline.
	 */
	private void setPaintGrid(int pos) {
		if (pos%25f == 0) {
			mGridPaint.setColor(Color.rgb(243, 110, 110));
			mGridPaint.setStrokeWidth(3);
		} else if (pos%5f == 0) {
			mGridPaint.setColor(Color.rgb(217, 170, 170));
			mGridPaint.setStrokeWidth(2);
		} else {
			mGridPaint.setColor(Color.rgb(217, 170, 170));
			mGridPaint.setStrokeWidth(0);
		}
	}

	// start_sec from 0
	// end_sec   until last position
	private void drawRawData(Canvas canvas, float[] rawData, ECGGraphArgs.GAIN gain, int reverse, Date startTime, 
			int startSec, int endSec, float start_x, float end_x, float start_y, float end_y) {
		// Grid and trace are drawn on mBmpTemp at twice the on-page size and scaled down by half
		// at the end. Labels go straight onto the page canvas, so their x positions divide bitmap
		// coordinates by 2.
		mUnitPaint.setTextSize(16f);
		mUnitPaint.setColor(Color.BLACK);
		mUnitPaint.setStyle(Paint.Style.FILL);
		Rect bounds = new Rect();
		mUnitPaint.getTextBounds("S", 0, 1, bounds);
		int textHeight = bounds.height();

		// prepare the bitmap
		int bmpWidth = (int)graphWidth*2;
		// Twice the row height left after a label line at the top, a label line at the bottom and
		// 3 extra points; used only to place the second labels.
		int bmpHeight_max = (int)(end_y-textHeight-3f-(textHeight+start_y)) * 2;
		
		// Pixels per grid step: the bitmap width divided by how many GRID_SEC_UNIT steps fit in
		// the row's time span.
		float space = (float)bmpWidth/((float) (endSec-startSec) / ECGGraphArgs.GRID_SEC_UNIT);	// 5mm=0.2sec; 5 cells
		// The bitmap is 50 grid steps tall, so the centerline has 25 steps above and below it.
		int bmpHeight = (int)(50f*space);

        // create a reused sized bitmap
        if(mBmpTemp == null) {
            // Created once; later calls reuse it and only clear it to white.
            mBmpTemp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.RGB_565);
        }

		Canvas c = new Canvas(mBmpTemp);
		c.drawColor(Color.WHITE);
		
		// draw time
		Calendar cal = Calendar.getInstance();
		cal.setTime(startTime);
		cal.add(Calendar.SECOND, startSec);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String zsTime;
		if (true == DateHelper.is24HourFormat(mContext)) {
            SimpleDateFormat HH_MM = new SimpleDateFormat("HH:mm:ss");
            zsTime = HH_MM.format(cal.getTime());
        } else {
            SimpleDateFormat HH_MM_A = new SimpleDateFormat("hh:mm:ss a");
            zsTime = HH_MM_A.format(cal.getTime());
        }
        // The clock time at the row's start, for example 09:00:10 for a record starting at
        // 09:00:00 when startSec is 10 and the 24-hour format is active.
        canvas.drawText(zsTime, start_x, start_y+textHeight-1.5f, mUnitPaint);
		
		// draw speed and gain
		String mms = String.format( "25mm/s %smm/mv", gain.getString());
		mUnitPaint.getTextBounds(mms, 0, mms.length(), bounds);
		// Right-aligned to the on-page right edge of the row, which is half the bitmap width from
		// start_x.
		canvas.drawText(mms, start_x+bmpWidth/2-(bounds.right-bounds.left)-1f, start_y+textHeight-1.5f, mUnitPaint);
		
		// draw grid horizontally
		float new_y, base_y = (float)(bmpHeight/2);
		// Draws pairs of lines outward from the centerline until they leave the bitmap; step 0
		// draws the centerline twice, and setPaintGrid makes every fifth and 25th step heavier.
		for (int i = 0; true; i++) {
			if (base_y-i*space < 0) {
				break;
			}
			setPaintGrid(i);
			new_y = base_y-i*space;
			c.drawLine(0, new_y, bmpWidth, new_y, mGridPaint);
			new_y = base_y+i*space;
			c.drawLine(0, new_y, bmpWidth, new_y, mGridPaint);
		}
		
		// draw grid vertically 
		// and mark seconds
		float new_x;
		// Walks grid steps from the row's first second to its last, inclusive, placing each step
		// relative to the row start.
		for (int i = (int)(startSec/ECGGraphArgs.GRID_SEC_UNIT); i <= endSec/ECGGraphArgs.GRID_SEC_UNIT; i++) {
			setPaintGrid(i);
			new_x = 0f + (float)((float)i-(float)startSec/ECGGraphArgs.GRID_SEC_UNIT)*space;
			c.drawLine(new_x, 0, new_x, bmpHeight, mGridPaint);
			// mark every 5 seconds
			if (i % (5/ECGGraphArgs.GRID_SEC_UNIT) == 0) {
				// Time labels appear at multiples of 5 seconds. The one equal to startSec is
				// left-aligned at the row start, the one equal to endSec is right-aligned at the
				// row end, and others are centered on their line.
				int sec = (int) (i*ECGGraphArgs.GRID_SEC_UNIT);
				mUnitPaint.setTextSize(16f);
				mUnitPaint.setColor(Color.BLACK);
				mUnitPaint.setStyle(Paint.Style.FILL);
				String unitTxt = String.format("%ds", sec);
				mUnitPaint.getTextBounds(unitTxt, 0, unitTxt.length(), bounds);
				int textWidth = bounds.right-bounds.left;
				if (sec == startSec) {
					canvas.drawText(unitTxt, start_x, end_y-(bmpHeight_max-bmpHeight)/2, mUnitPaint);
				} else if (sec == endSec) {
					canvas.drawText(unitTxt, new_x/2f-(textWidth+1)+start_x, end_y-(bmpHeight_max-bmpHeight)/2, mUnitPaint);
				} else {
					canvas.drawText(unitTxt, new_x/2f+start_x-(textWidth)/2, end_y-(bmpHeight_max-bmpHeight)/2, mUnitPaint);
				}
			}
		}
		
		// draw data
		mDataPaint.setColor(Color.BLACK);
		mDataPaint.setStrokeWidth(3f);	//For Scalable
		float x1, y1, x2, y2;
		// Samples are 0.004 s apart (250 per second), so 7500 samples cover the 30 seconds of the
		// three rows. Each segment joins sample i to i + 1, and a row starting at 10 s begins near
		// index 2500.
		for (int i = (int)(startSec/0.004); (i+1) < (int)(endSec/0.004); i++) {
			x1 = (float)( space*(1f*i*0.004-startSec)/ECGGraphArgs.GRID_SEC_UNIT);
			// Amplitude in grid steps is sample × gain ÷ GRID_VALUE_UNIT, drawn above the
			// centerline when positive; reverse multiplies in, so −1 would mirror the trace.
			y1 = base_y-rawData[i]*gain.getValue()*reverse/ECGGraphArgs.GRID_VALUE_UNIT*space;
			x2 = (float)( space*(1f*(i+1)*0.004-startSec)/ECGGraphArgs.GRID_SEC_UNIT);
			y2 = base_y-rawData[i+1]*gain.getValue()*reverse/ECGGraphArgs.GRID_VALUE_UNIT*space;
			c.drawLine(x1, y1, x2, y2, mDataPaint);
		}
		
		c.save();

		// Reduce size to original
		Rect rectSrc = new Rect(0,0,bmpWidth,bmpHeight);
		// Scales the bitmap to half size under the time and gain labels.
		RectF rectDes = new RectF(start_x, start_y+textHeight,start_x+bmpWidth/2,start_y+textHeight+bmpHeight/2);
		canvas.drawBitmap(mBmpTemp, rectSrc, rectDes, null);		
	}
	
	/**
	 * Compresses the bitmap with the given format and quality and decodes it again, giving a copy
	 * that shows that compression. The result is null if decoding fails.
	 */
	private static Bitmap codec(Bitmap src, Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		src.compress(format, quality, os);

		byte[] array = os.toByteArray();
		return BitmapFactory.decodeByteArray(array, 0, array.length);
	}

	/**
	 * Does nothing when no paths are given. One path is sent with ACTION_SEND and plain body text;
	 * several use ACTION_SEND_MULTIPLE with a Uri list and the body wrapped in a list.
	 */
	public static void sendEmail(Context context, String[] recipients, String subject, String body, String[] filePath, ECGControl.ACTION mode) {
		ArrayList<CharSequence> bodyMsg = new ArrayList<CharSequence>();
		if ( body != null ) bodyMsg.add(body);
		
		if (filePath != null && filePath.length > 0) {
			Intent email;
			if (filePath.length > 1) {
				email = new Intent(Intent.ACTION_SEND_MULTIPLE,Uri.parse("mailto:"));
		        ArrayList<Uri> fileUris = new ArrayList<Uri>();
		        for (String path : filePath) {
		        	Log.d(MPdfDocument.class.getSimpleName(), "[Email]: " + path);
		            fileUris.add(Uri.fromFile(new File(path)));
		        }
		        email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
		        // ACTION_SEND_MULTIPLE takes the text as a list, ACTION_SEND as plain text.
		        email.putCharSequenceArrayListExtra(Intent.EXTRA_TEXT, bodyMsg);
			} else {
				email = new Intent(Intent.ACTION_SEND,Uri.parse("mailto:"));
				File file = new File(filePath[0]);
				Uri U = Uri.fromFile(file);
				email.putExtra(Intent.EXTRA_STREAM, U);
				email.putExtra(Intent.EXTRA_TEXT, body);
			}
			// setType clears the mailto data set in the constructor, so receiving apps are matched
			// by the send action and the wildcard type.
			email.setType("*/*");
			
			
		    email.putExtra(Intent.EXTRA_EMAIL, recipients);
		    email.putExtra(Intent.EXTRA_SUBJECT, subject);
			context.startActivity(Intent.createChooser(email, context.getString(R.string.SELECT_EMAIL_APP)));
		}
	}

    /**
     * Hands the file to a MicorPrintDocument, with a job named after the app, and uses default
     * print attributes.
     */
    public static void print(Context context, String filePath) {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        String jobName = context.getString(R.string.app_name) + " Document";
        printManager.print(jobName,
                new MicorPrintDocument(new File(filePath)), null);
    }

    /**
     * Writes to the log under the tag PDF while _DEBUG is true.
     */
    private void debug(String msg) {
    	if (_DEBUG) {
    		Log.d("PDF", msg);
    	}
    }

    // 如果沒有檔案則忽略
    public String generateFdaXml(String rootPath, Profile profile, boolean filter, ECGGraphArgs.GAIN gain, int reverse) {

        // Uses only the first record and its start time, end time and note. It returns null when
        // the list is empty or the samples cannot be read; otherwise it returns what
        // FDAXml.saveFile returns.
        String result = null;

        if(mFileArrList.size() >= 1)
        {
            // Same 7500-sample read as drawECG; any failure returns before an XML file is made.
            float[] rawData = new float[7500];
            FileReader fr = null;

            try {
                if (filter) {
                    fr = new FileReader(mFileArrList.get(0).getFolderPath()+mFileArrList.get(0).getFileName()+"_ECG_RESULT_OPT.txt");
                } else {
                    fr = new FileReader(mFileArrList.get(0).getFolderPath()+mFileArrList.get(0).getFileName()+"_ECG_RESULT.txt");
                }
                BufferedReader br = new BufferedReader(fr);
                for (int i = 0; i < rawData.length; i++) {
                    rawData[i] = Float.valueOf(br.readLine());
                }
            } catch (Exception e) {
                e.printStackTrace();
				return null;
            } finally {
                try {
                    if (fr != null) fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Passes the 0.004 s sample interval and millivolt unit along with the samples.
            FDAXml xml = new FDAXml(mDeviceSN, profile, mFileArrList.get(0).mStartTime, mFileArrList.get(0).mEndTime,
                mFileArrList.get(0).mNote, rawData, 0.004f, Unit.mV);
            result = xml.saveFile(rootPath);
        }
        return result;
    }

}
