/*
 * A note editor that watches its text field and keeps two tip labels showing character and line
 * counts, turning them red at the limits. After each edit the watcher enforces a 5-line cap by
 * reverting to the last accepted text or dropping the final line. It then records the accepted
 * note and its counts in mCurrentNote, mCurrentChars and mCurrentLines. Line counts come from
 * reading the text through a reader chain that is rebuilt on each call and kept in fields.
 */
package com.quanotra.micor.ecgdetailsnote;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.micor.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ECGDetailsNoteIndex extends RelativeLayout {

	private Context context;
	private View view;
	/**
	 * Last text accepted by afterTextChanged, used as the fallback when an edit pushes the note
	 * past 5 lines; it is null until the first edit.
	 */
	private String mCurrentNote;
	private int mCurrentLines = 0;
	private int mCurrentChars = 0;

	/**
	 * Reader chain used only by countLines; it is kept in fields so that a chain left open by a
	 * failed read is closed on the next call.
	 */
	private BufferedReader bufferedReader;
	private InputStream inputStream = null;
	private InputStreamReader inputStreamReader = null;

	private String mTipCharsFormat;
	private String mTipLinesFormat;
	private TextView tvTipLines;
	private TextView tvTipChars;
	public EditText etECGDetailsNote;

	public ECGDetailsNoteIndex(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Both format strings are filled by controlTip with a single integer count.
		this.mTipCharsFormat = context.getResources().getString(
				R.string.ecg_note_tip_chars);
		this.mTipLinesFormat = context.getResources().getString(
				R.string.ecg_note_tip_lines);
		initLayoutInflater();
	}

	// set layout of tag
	private void initLayoutInflater() {
		view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.index_ecg_details_note, this);
		initView();
	}

	// define control on this tag
	private void initView() {
		etECGDetailsNote = (EditText) findViewById(R.id.etECGDetailsNote);
		tvTipLines = (TextView) findViewById(R.id.tvTipLines);
		tvTipChars = (TextView) findViewById(R.id.tvTipChars);
		// Every change to the field runs the counting and limiting logic, including setText calls
		// made from code.
		etECGDetailsNote.addTextChangedListener(mNoteTextWatcher);
	}

	/**
	 * Colours follow a precedence. At 140 or more characters both tips turn red and the character
	 * tip is pinned at 140. Otherwise, 5 or more lines turns only the line tip red; for example,
	 * 50 chars and 5 lines gives a black "50" and a red line tip.
	 */
	private void controlTip(int chars, int lines) {
		if (chars >= 140) {
			tvTipChars.setTextColor(Color.RED);
			tvTipChars.setText(String.format(mTipCharsFormat, 140));
			tvTipLines.setTextColor(Color.RED);
			tvTipLines.setText(String.format(mTipLinesFormat, lines));
		} else if (lines >= 5) {
			tvTipChars.setTextColor(Color.BLACK);
			tvTipChars.setText(String.format(mTipCharsFormat, chars));
			tvTipLines.setTextColor(Color.RED);
			tvTipLines.setText(String.format(mTipLinesFormat, lines));
		} else {
			tvTipChars.setTextColor(Color.BLACK);
			tvTipChars.setText(String.format(mTipCharsFormat, chars));
			tvTipLines.setTextColor(Color.BLACK);
			tvTipLines.setText(String.format(mTipLinesFormat, lines));
		}
	}

	/**
	 * The watcher removes and re-adds itself around its own setText, so rewriting the field does
	 * not run it again.
	 */
	private TextWatcher mNoteTextWatcher = new TextWatcher() {
		private String temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// temp carries the new text from onTextChanged to afterTextChanged, which runs next
			// for the same edit.
			temp = s.toString();

			int chars = temp.length();
			int lines = countLines(temp);

			controlTip(chars, lines);
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (temp == null) {
				return;
			}
			int chars = temp.length();
			int lines = countLines(temp);
			// the defined maximum length is 140 char, no
			// matter the number of lines
			if (chars >= 140) {
				// substring(0, 139) keeps 139 characters, so only the stored note is shortened
				// here. chars keeps the untrimmed length, so controlTip then takes its 140-or-more
				// branch.
				temp = temp.substring(0, 139);
				lines = countLines(temp);
			}
			// the defined maximum lines is 5 lines
			else if (lines > 5) {
				// Going past 5 lines rejects the edit by falling back to the last accepted note;
				// on the first edit there is none, so the new text itself is trimmed.
				temp = mCurrentNote == null ? temp : mCurrentNote;
				chars = temp.length();
				lines = countLines(temp);
				if (lines > 5) {
					// Only the text after the last newline is dropped, so one pass removes one
					// line: "a\nb\nc\nd\ne\nf" (6 lines) becomes "a\nb\nc\nd\ne". A newline at
					// index 0 is not cut.
					int index = temp.lastIndexOf("\n");
					if (index > 0) {
						temp = temp.substring(0, index);
					}
					chars = temp.length();
					lines = countLines(temp);
				}
				// The listener is detached while the field is rewritten so setText does not
				// re-enter this watcher; the cursor is then placed at the end.
				etECGDetailsNote.removeTextChangedListener(mNoteTextWatcher);
				etECGDetailsNote.setText(temp);
				etECGDetailsNote.setSelection(temp.length());
				etECGDetailsNote.addTextChangedListener(mNoteTextWatcher);
			}

			mCurrentNote = temp;
			mCurrentChars = chars;
			mCurrentLines = lines;

			controlTip(mCurrentChars, mCurrentLines);
		}

		// Counts lines as readLine sees them, plus one for a trailing newline. So "" gives 1, "a"
		// gives 1, "a\nb" gives 2, "a\n" gives 2, and null gives 0.
		private int countLines(String str) {
			int lineCount = 0;
			if (str == null) {
				// if the string is null, should be 0 line!
				lineCount = 0;
				return lineCount;
			} else if (str.length() == 0) {
				// though the string length is 0, it should be 1 line!
				lineCount = 1;
				return lineCount;
			}

			// (1) close the previous object of BufferedReader, InputStreamReader, InputStream
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				bufferedReader = null;
			}
			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				inputStreamReader = null;
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				inputStream = null;
			}

			// (2) create new references of InputStream, InputStreamReader, BufferedReader
			inputStream = new ByteArrayInputStream(str.getBytes());
			inputStreamReader = new InputStreamReader(inputStream);
			bufferedReader = new BufferedReader(inputStreamReader);
			try {
				while (bufferedReader.readLine() != null) {
					lineCount++;
				}
				// (3) close the object of BufferedReader, InputStreamReader, InputStream
				bufferedReader.close();
				bufferedReader = null;
				inputStreamReader.close();
				inputStreamReader = null;
				inputStream.close();
				inputStream = null;

				// readLine yields no empty line after a final newline, so the empty last line
				// after a trailing "\n" is counted here.
				if (str.charAt(str.length() - 1) == '\n') {
					lineCount++;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return lineCount;
		}
	};
}
