/*
 * A custom calculator keyboard view that turns button clicks into edits of an attached formula
 * field and passes evaluation results to CalculatorCallBacks. Clicks go through onClick, which
 * inserts text through appString or removes it through onDelete. Each text change reaches
 * mFormulaTextWatcher, which reformats the text, resets the state to INPUT and asks the evaluator
 * for a live preview. Results come back through onEvaluate. mCurrentState decides whether that
 * result is a preview or a final answer, and it also controls how the next key press treats
 * existing text. setFormulaEditText must be called before any click, because onClick and
 * getFormulaText dereference the field.
 */
package com.ralsalia.calculator.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.core.CalculatorExpressionBuilder;
import com.ralsalia.calculator.core.CalculatorExpressionEvaluator;
import com.ralsalia.calculator.core.CalculatorExpressionTokenizer;
import com.ralsalia.calculator.listener.CalculatorCallBacks;
import com.ralsalia.calculator.utils.AnimationUtils;
import com.ralsalia.calculator.utils.Constant;
import com.ralsalia.calculator.utils.InputUtil;
import com.ralsalia.calculator.utils.StringUtils;
import com.ralsalia.calculator.utils.ToastUtils;

import org.javia.arity.SyntaxException;

/**
 *@Description: 自定义计算器键盘
 **/
public class CalculatorKeyBoard extends LinearLayout implements View.OnClickListener,
		CalculatorExpressionEvaluator.EvaluateCallback {

	// 标准格式
	private boolean mIsStanderPoint = true;
	//当前计算器状态，默认处于输入状态
	public Constant.CalculatorState mCurrentState = Constant.CalculatorState.INPUT;
	/**
	 * When true, ln, log and sqrt insert their inverse forms, and inverseFunctions relabels the
	 * function buttons.
	 */
	private boolean inv;//是否使用反函数
	// 等号键是否显示为确定
	private boolean isEqualOk = false;
	// 文本变化前是否处于结果状态
	private boolean isEvaluateEnd = false;
	/**
	 * A scratch buffer reused by each appString call to hold the text expected before
	 * reformatting. It is cleared at the start of every call.
	 */
	private StringBuilder mOriginalBuilder = new StringBuilder();
	private TextView tvRad;
	private LinearLayout layoutMath;// 科学模式布局
	private LinearLayout layoutKeyboard;//键盘，科学模式，普通模式按钮部分
	private View layoutRadDeg;//degree and Rad布局
	private CalculatorCallBacks calculatorCallBacks;

	private Button btnEqual;
	/**
	 * Start Functions parameter
	 */
	private Button invBtn, degBtn, radBtn, sinBtn, cosBtn, tanBtn, lnBtn, logBtn, sqrtBtn;
	/**
	 * Null until setFormulaEditText runs. Every key handler reads it without a null check.
	 */
	private CalculatorEditCursorText mFormulaEditText; // 算式输入框
	private CalculatorExpressionEvaluator mEvaluator; // 计算器算法类
	private CalculatorExpressionTokenizer mTokenizer;

	/**
	 * onDelete removes any of these as one unit when it ends the text before the cursor. For
	 * example, backspace after "cos(" removes four characters, not one.
	 */
	private static String[] buttonTexts = {//函数数组
			"ln(", "log(", "sin(", "cos(", "tan(", "exp(", "sin⁻¹(", "cos⁻¹(", "tan⁻¹("
	};

	public CalculatorKeyBoard(Context context) {
		this(context, null);
	}

	/**
	 * Only the evaluator is built here. Buttons exist only after onFinishInflate, which runs when
	 * this view is inflated from XML.
	 */
	public CalculatorKeyBoard(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initCalculator();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	/**
	 * Passing false does not restore the "=" label. While the flag is true, the text watcher
	 * switches the label between eq and ok.
	 */
	public void setEqualOk(boolean equalOk) {
		isEqualOk = equalOk;
		if (isEqualOk) {
			btnEqual.setText(getContext().getString(R.string.ok));
		}
	}

	public void setTvRad(TextView tvRad) {
		this.tvRad = tvRad;
	}

	public void setLayoutRadDeg(View layoutRadDeg) {
		this.layoutRadDeg = layoutRadDeg;
	}

	/**
	 * Replaces the field's Editable with a CalculatorExpressionBuilder and hooks the watcher, so
	 * every later change is reformatted and previewed.
	 */
	public void setFormulaEditText(CalculatorEditCursorText mFormulaEditText) {
		this.mFormulaEditText = mFormulaEditText;
		mFormulaEditText.setEditableFactory(mFormulaEditableFactory);
		mFormulaEditText.addTextChangedListener(mFormulaTextWatcher);
	}

	public void setCalculatorCallBacks(CalculatorCallBacks calculatorCallBacks) {
		this.calculatorCallBacks = calculatorCallBacks;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Attaching to this view lets the findViewById calls below find the inflated buttons.
		LayoutInflater.from(getContext()).inflate(R.layout.keyboard_calculator_math, this, true);
		// delete
		Button del2 = (Button) findViewById(R.id.del2);
		LinearLayout del = (LinearLayout) findViewById(R.id.layout_del);
		Button btnLeftPan = (Button) findViewById(R.id.btn_left_pan);
		Button btnRightPan = (Button) findViewById(R.id.btn_right_pan);
		Button btnPercent = (Button) findViewById(R.id.op_per);
		// Buttons for digits
		Button b0 = (Button) findViewById(R.id.digit_0);
		Button b1 = (Button) findViewById(R.id.digit_1);
		Button b2 = (Button) findViewById(R.id.digit_2);
		Button b3 = (Button) findViewById(R.id.digit_3);
		Button b4 = (Button) findViewById(R.id.digit_4);
		Button b5 = (Button) findViewById(R.id.digit_5);
		Button b6 = (Button) findViewById(R.id.digit_6);
		Button b7 = (Button) findViewById(R.id.digit_7);
		Button b8 = (Button) findViewById(R.id.digit_8);
		Button b9 = (Button) findViewById(R.id.digit_9);
		Button add = (Button) findViewById(R.id.op_add);
		Button sub = (Button) findViewById(R.id.op_sub);
		Button mul = (Button) findViewById(R.id.op_mul);
		Button div = (Button) findViewById(R.id.op_div);
		Button btnPoint = (Button) findViewById(R.id.dec_point);

		// Kept as a field because setEqualOk and the text watcher change its label later.
		btnEqual = (Button) findViewById(R.id.eq);
		del2.setOnClickListener(this);
		btnLeftPan.setOnClickListener(this);
		btnRightPan.setOnClickListener(this);
		btnPercent.setOnClickListener(this);


		del.setOnClickListener(this);

		del2.setOnClickListener(this);
		b0.setOnClickListener(this);
		b1.setOnClickListener(this);
		b2.setOnClickListener(this);
		b3.setOnClickListener(this);
		b4.setOnClickListener(this);
		b5.setOnClickListener(this);
		b6.setOnClickListener(this);
		b7.setOnClickListener(this);
		b8.setOnClickListener(this);
		b9.setOnClickListener(this);

		add.setOnClickListener(this);
		sub.setOnClickListener(this);
		mul.setOnClickListener(this);
		div.setOnClickListener(this);
		btnPoint.setOnClickListener(this);
		btnEqual.setOnClickListener(this);

		layoutMath = (LinearLayout) findViewById(R.id.layout_math);

		//科学模式部分
		invBtn = (Button) findViewById(R.id.op_inv);
		degBtn = (Button) findViewById(R.id.op_deg);
		radBtn = (Button) findViewById(R.id.op_rad);
		sinBtn = (Button) findViewById(R.id.fun_sin);
		cosBtn = (Button) findViewById(R.id.fun_cos);
		tanBtn = (Button) findViewById(R.id.fun_tan);
		lnBtn = (Button) findViewById(R.id.fun_ln);
		logBtn = (Button) findViewById(R.id.fun_log);
		sqrtBtn = (Button) findViewById(R.id.op_sqrt);

		Button btnPi = (Button) findViewById(R.id.const_pi);
		Button btnE = (Button) findViewById(R.id.const_e);
		Button btnFactorial = (Button) findViewById(R.id.op_fact);
		Button btnPower = (Button) findViewById(R.id.op_pow);

		radBtn.setOnClickListener(this);
		degBtn.setOnClickListener(this);
		invBtn.setOnClickListener(this);
		degBtn.setOnClickListener(this);
		radBtn.setOnClickListener(this);
		sinBtn.setOnClickListener(this);
		cosBtn.setOnClickListener(this);
		tanBtn.setOnClickListener(this);
		lnBtn.setOnClickListener(this);
		logBtn.setOnClickListener(this);
		sqrtBtn.setOnClickListener(this);
		btnPi.setOnClickListener(this);
		btnE.setOnClickListener(this);
		btnFactorial.setOnClickListener(this);
		btnPower.setOnClickListener(this);


		// mIsStanderPoint was already set by initCalculator in the constructor, which runs before
		// onFinishInflate.
		btnPoint.setText(mIsStanderPoint ? "." : ",");

		layoutKeyboard = (LinearLayout) findViewById(R.id.layout_keyboard);
	}


	/**
	 * The tokenizer is shared with the evaluator, the editable factory and onEvaluate's
	 * evaluate2Local call.
	 */
	private void initCalculator() {
		mIsStanderPoint = StringUtils.isStandPoint();
		mTokenizer = new CalculatorExpressionTokenizer(getContext());
		mEvaluator = new CalculatorExpressionEvaluator(mTokenizer);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.del2:
				onClear();
				return;
			// If a copy action mode is open, the first press only closes it and deletes nothing.
			case R.id.layout_del:
				if (mFormulaEditText.getText() != null) {
					if (mFormulaEditText.getActionMode() != null) {
						mFormulaEditText.closeCopy();
						mFormulaEditText.setActionMode(null);
						return;
					}
				}
				onDelete();
				break;
			case R.id.dec_point:
				// Unlike the digit keys, the length limit applies here even straight after a
				// result.
				if (!InputUtil.isAllowInputNumber(mFormulaEditText,getContext())){
					ToastUtils.makeText(getContext().getString(R.string.enter_max_length));
					return;
				}
				// After a result, one character is removed and the whole text is replaced with "0"
				// plus the current separator, for example "0.".
				if (mCurrentState == Constant.CalculatorState.RESULT) {
					onDelete();
					mFormulaEditText.setText(String.format("0%s", StringUtils.getCurrentPoint()));
				} else {
					String mFormulaNow = getFormulaText();
					// The placeholder 'a' means empty text cannot match the separator test.
					// Traced: "1." is ignored, "12" gets the button's own separator, and "12+"
					// gets "0" plus the separator.
					char lastChar = 'a';
					int len = mFormulaNow.length();
					if (len >= 1) {
						lastChar = mFormulaNow.charAt(len - 1);
					}
					if (lastChar == '.' || lastChar == ',') {
						return;
					} else if (mFormulaNow.equals("")) {
						appString("0" + StringUtils.getCurrentPoint());
						return;
					} else if (lastChar >= '0' && lastChar <= '9') {
						appString(((Button) v).getText().toString());
					} else {
						appString("0" + StringUtils.getCurrentPoint());
					}
				}
				break;
			case R.id.eq:
				onEquals();
				break;
			case R.id.digit_0:
			case R.id.digit_1:
			case R.id.digit_2:
			case R.id.digit_3:
			case R.id.digit_4:
			case R.id.digit_5:
			case R.id.digit_6:
			case R.id.digit_7:
			case R.id.digit_8:
			case R.id.digit_9:
				// The limit is skipped when isEvaluateEnd is set, so a new number can be typed
				// after a long result.
				if (!InputUtil.isAllowInputNumber(mFormulaEditText,getContext())&&!isEvaluateEnd){
					ToastUtils.makeText(getContext().getString(R.string.enter_max_length));
					return;
				}
				// Switching to INPUT before appending means the watcher sees this edit as input
				// and runs a live evaluation.
				if (mCurrentState != Constant.CalculatorState.RESULT) {
					appString(((Button) v).getText().toString());
				} else {
					setState(Constant.CalculatorState.INPUT);
					appString(((Button) v).getText().toString());
				}
				break;
			case R.id.fun_ln:
				if (inv) {
					// The inverse of ln inserts the op_exp string followed by an opening
					// parenthesis.
					appString(getContext().getString(R.string.op_exp)+getContext().getString(R.string.lparen));
				} else {
					insertButtonText(v);
				}
				break;
			case R.id.fun_sin:
			case R.id.fun_cos:
			case R.id.fun_tan:
				insertButtonText(v);
				break;
			case R.id.fun_log:
				if (inv) {
					//10^的情况
					if (InputUtil.endWithNum(mFormulaEditText)) {
						appString(getResources().getString(R.string.op_mul) + "10^");
					} else {
						appString("10^");
					}
				} else {
					insertButtonText(v);
				}
				break;
			case R.id.op_sqrt:
				if (inv) {
					// The inverse of square root inserts the op_sqr string.
					appString(getContext().getString(R.string.op_sqr));
				} else {
					if (!InputUtil.isAllowInputNumber(mFormulaEditText,getContext())&&!isEvaluateEnd){
						ToastUtils.makeText(getContext().getString(R.string.enter_max_length));
						return;
					}
					if (mCurrentState != Constant.CalculatorState.RESULT) {
						appString(((Button) v).getText().toString());
					} else {
						setState(Constant.CalculatorState.INPUT);
						appString(((Button) v).getText().toString());
					}
				}
				break;
			case R.id.op_deg:
				degClick();
				break;
			case R.id.op_rad:
				radClick();
				break;
			case R.id.op_inv:
				// Only the flag and the labels change. Text already in the formula is not
				// rewritten.
				inv = !inv;
				v.setSelected(inv);
				inverseFunctions(inv);
				break;
			case R.id.op_add:
			case R.id.op_div:
			case R.id.op_sub:
			case R.id.op_mul:
				// A formula that is only a lone minus sign ignores operators. Otherwise the
				// operator is appended to the existing text, including a result, so the
				// calculation continues from it.
				String mFormulaNow = getFormulaText().trim();
				String opSub = getResources().getString(R.string.op_sub);
				if (mFormulaNow.length() == 1 && opSub.equals(mFormulaNow)) {
					return;
				}
				setState(Constant.CalculatorState.INPUT);
				appString(((Button) v).getText().toString());
				break;
			case R.id.btn_left_pan:
			case R.id.btn_right_pan:
			case R.id.const_pi:
			case R.id.op_fact:
			case R.id.const_e:
			case R.id.op_per:
			case R.id.op_pow:
			// Parentheses, pi, e, factorial, percent, power and any id not listed above all append
			// the button's label.
			default:
				if (mCurrentState != Constant.CalculatorState.RESULT) {
					appString(((Button) v).getText().toString());
				} else {
					setState(Constant.CalculatorState.INPUT);
					appString(((Button) v).getText().toString());
				}
				break;
		}
	}

	/**
	 * After a result, or when the last change happened in RESULT state (isEvaluateEnd), the whole
	 * text is replaced by the function and "(". Otherwise it is inserted at the cursor. For sin,
	 * cos and tan, the label is the arc form while inv is on.
	 */
	private void insertButtonText(View v) {
		if (mCurrentState != Constant.CalculatorState.RESULT) {
			if (isEvaluateEnd){
				mFormulaEditText.setText(String.format("%s%s", ((Button) v).getText(),getContext().getString(R.string.lparen)));
			}else {
				appString(((Button) v).getText() + getContext().getString(R.string.lparen));
			}

		} else { // new computation
			onDelete();
			mFormulaEditText.setText(String.format("%s%s", ((Button) v).getText(),getContext().getString(R.string.lparen)));
		}
	}

	/**
	 * Inserts at the cursor, or appends when the cursor is at or past the end. mOriginalBuilder
	 * holds the expected text without reformatting. If the field then reads longer, the cursor
	 * moves by the extra characters: "123" plus "4" gives 4 expected characters; if the field
	 * shows 5, the cursor lands at selectionStart + 1 + 1.
	 */
	private void appString(String string) {
		TextView field = mFormulaEditText;
		mOriginalBuilder.setLength(0);
		mOriginalBuilder.append(getFormulaText());
		int selectionStart = field.getSelectionStart();
		// -1 means no usable cursor, or a cursor at the end, so the string is appended.
		int insertionPos = selectionStart < 0 || selectionStart >= field.getEditableText().length() ? -1 : selectionStart;
		Editable editable = field.getEditableText();
		if (insertionPos >= 0) {
			editable.insert(insertionPos, string);
			// selectionStart equals insertionPos here, so the buffer mirrors the field edit.
			mOriginalBuilder.insert(selectionStart, string);
		} else {
			editable.append(string);
			mOriginalBuilder.append(string);
		}
		String mOriginalBuilderText = mOriginalBuilder.toString();
		int mOriginalBuilderLen = mOriginalBuilderText.length();
		// The watcher may have reformatted the field, for example by adding separators. Those
		// extra characters are added to the cursor offset.
		if (!mOriginalBuilderText.equals(getFormulaText()) && getFormulaLength() > mOriginalBuilderLen) {
			int newIncrease = getFormulaLength() - mOriginalBuilderLen;
			mFormulaEditText.setSelection(selectionStart + string.length() + newIncrease);
		} else if (string.length() + selectionStart > getFormulaLength()) {
			mFormulaEditText.setSelection(getFormulaLength());
		} else {
			mFormulaEditText.setSelection(selectionStart + string.length());
		}
	}

	/**
	 * The result is normalised to the active decimal separator before formatting. In INPUT state
	 * it is only a live preview. Otherwise errorResourceId is -1 when there is no error.
	 */
	@Override
	public void onEvaluate(String expr, String result, int errorResourceId) {
		String compareResult;
		// The separator is swapped to the active one before getCommaString formats the result.
		// Empty results go to getCommaString unchanged.
		if (mIsStanderPoint) {
			compareResult = TextUtils.isEmpty(result) ? StringUtils.getCommaString(result) : StringUtils.getCommaString(result.replaceAll(",", "."));
		} else {
			compareResult = TextUtils.isEmpty(result) ? StringUtils.getCommaString(result) : StringUtils.getCommaString(result.replace(".", ","));
		}
		// During input the preview is sent even when errorResourceId marks an error.
		if (mCurrentState == Constant.CalculatorState.INPUT) {
			onResult(compareResult);
		} else {
			if (errorResourceId != -1) {
				onError(errorResourceId);
			} else {
				if (!TextUtils.isEmpty(result)) {
					// The raw result is passed here, not compareResult.
					onResult(result);
				} else if ((mCurrentState == Constant.CalculatorState.EVALUATE || mCurrentState == Constant.CalculatorState.RESULT)) {
					try {
						double value = mEvaluator.getSymbols().eval(expr);
						String res = "";
						for (int digit = 12; digit > 6; digit --) {
							res = mEvaluator.tryFormattingWithPrecision(value, digit);
							if (res.length() <= 12) {
								break;
							}
						}
						if (res.equals("-0")) {
							res = "0";
						}
						onResult(mTokenizer.evaluate2Local(res));
					} catch (SyntaxException | NullPointerException e) {
						e.printStackTrace();
						onError(R.string.error_syntax);
					}
				}
			}
		}
	}

	/**
	 * 获取计算器状态
	 */
	public Constant.CalculatorState getCurrentState(){
		return mCurrentState;
	}

	// 正常计算完
	private void onResult(String value) {
		// The state is passed along so receivers can tell a live preview (INPUT) from a final
		// result.
		if (calculatorCallBacks != null) {
			calculatorCallBacks.onResult(mCurrentState,getFormulaText(),value);
		}
	}

	/**
	 * Only RESULT moves to ERROR, and only when callbacks are set. Without callbacks the state is
	 * unchanged.
	 */
	private void onError(int errorResourceId) {
		if (calculatorCallBacks != null) {
			if (mCurrentState == Constant.CalculatorState.RESULT) {
				setState(Constant.CalculatorState.ERROR);
			}
			calculatorCallBacks.onError(errorResourceId);
		}
	}

	/**
	 * Empty text is ignored. Evaluation runs from INPUT or when the text contains "e".
	 */
	private void onEquals() {
		if (TextUtils.isEmpty(mFormulaEditText.getText())) {
			return;
		}
		if (getFormulaText().contains("e") || mCurrentState == Constant.CalculatorState.INPUT) {
			// RESULT is set before evaluating, so onEvaluate treats the answer as final rather
			// than a preview.
			setState(Constant.CalculatorState.RESULT);
			// isEvaluateEnd means the last text change happened while showing a result, so nothing
			// is evaluated again.
			if (!isEvaluateEnd) {
				mEvaluator.evaluate(getFormulaText(), this);
			}
		}
	}


	private int getFormulaLength() {
		return getFormulaText().length();
	}

	//delete
	private void onDelete() {
		Editable formula = mFormulaEditText.getEditableText();
		int start = mFormulaEditText.getSelectionStart();
		// Nothing to delete when the cursor is at the start or missing.
		if (start <= 0) {
			return;
		}
		String textBeforeCursor = getFormulaText().substring(0, start);
		//functions
		for (String s : buttonTexts) {
			if (textBeforeCursor.endsWith(s)) {
				// The cursor keeps its distance from the end, which survives reformatting. Traced:
				// "12+3" with the cursor after "+" leaves 1 character after it; "+" is deleted and
				// the cursor goes to 3 - 1 = 2.
				int curSelect = getFormulaLength() - start;
				formula.delete(start - s.length(), start);
				int newCur = getFormulaLength() - curSelect;
				if (newCur <= getFormulaLength() && newCur >= 0) {
					mFormulaEditText.setSelection(newCur);
				} else {
					mFormulaEditText.setSelection(getFormulaLength());
				}
				return;
			}
		}
		int curSelect = getFormulaLength() - start;
		// A trailing space is removed together with the character before it.
		if (textBeforeCursor.endsWith(" ")) {
			formula.delete(start - 2, start);
		} else {
			formula.delete(start - 1, start);
		}
		int newCur = getFormulaLength() - curSelect;
		if (newCur <= getFormulaLength() && newCur >= 0) {
			mFormulaEditText.setSelection(newCur);
		} else {
			mFormulaEditText.setSelection(getFormulaLength());
		}
	}

	/**
	 * Clearing is delegated entirely to the callbacks. The keyboard itself changes nothing.
	 */
	private void onClear() {
		if (calculatorCallBacks != null) {
			calculatorCallBacks.onClear();
		}
	}

	public void setState(Constant.CalculatorState state) {
		if (mCurrentState != state) {
			mCurrentState = state;
		}
	}

	/**
	 * Shows the degree button, switches the evaluator to radians and re-evaluates the current
	 * text. The preview then updates for the new angle mode.
	 */
	public void radClick() {
		if (tvRad != null) {
			tvRad.setVisibility(VISIBLE);
		}
		degBtn.setVisibility(VISIBLE);
		radBtn.setVisibility(GONE);
		mEvaluator.setEvaluatorMode(CalculatorExpressionEvaluator.EvaluatorMode.RADIUS);
		mEvaluator.evaluate(getFormulaText(), this);
	}

	/**
	 * The reverse of radClick: it hides tvRad, shows the radian button and re-evaluates in degree
	 * mode.
	 */
	public void degClick() {
		if (tvRad != null) {
			tvRad.setVisibility(GONE);
		}
		radBtn.setVisibility(VISIBLE);
		degBtn.setVisibility(GONE);
		mEvaluator.setEvaluatorMode(CalculatorExpressionEvaluator.EvaluatorMode.DEGREE);
		mEvaluator.evaluate(getFormulaText(), this);
	}

	// 切换函数按钮与其反函数的显示
	private void inverseFunctions(boolean inverse) {
		Resources r = getResources();
		invBtn.setTextColor(r.getColor(inverse ? R.color.color_inv : R.color.white));
		sinBtn.setText(r.getString(inverse ? R.string.fun_arcsin : R.string.fun_sin));
		cosBtn.setText(r.getString(inverse ? R.string.fun_arccos : R.string.fun_cos));
		tanBtn.setText(r.getString(inverse ? R.string.fun_arctan : R.string.fun_tan));
		lnBtn.setText(r.getString(inverse ? R.string.fun_naturExp : R.string.fun_ln));
		logBtn.setText(r.getString(inverse ? R.string.fun_comExp : R.string.fun_log));
		sqrtBtn.setText(r.getString(inverse ? R.string.fun_sqr : R.string.op_sqrt));
	}

	/**
	 * Requires initView to have run, since layoutMath is found there.
	 */
	public boolean getIsMath() {
		return layoutMath.getVisibility() == VISIBLE;
	}

	/**
	 * layoutRadDeg becomes INVISIBLE, not GONE, so its space is kept.
	 */
	public void setIsMath(boolean isMath, boolean useShowAnimation) {
		if (layoutRadDeg!=null){
			layoutRadDeg.setVisibility(isMath ? VISIBLE : INVISIBLE);
		}
		if (layoutMath != null) {
			if (isMath) {
				if (useShowAnimation) {
					AnimationUtils.slideToUp(layoutMath, null);
				}
				this.layoutMath.setVisibility(VISIBLE);

			} else {
				if (useShowAnimation) {
					// GONE is applied only when the slide-down ends, so the animation stays
					// visible.
					AnimationUtils.slideToDown(layoutMath, new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							layoutMath.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
				} else {
					layoutMath.setVisibility(View.GONE);
				}
			}
		}

	}


	/**
	 * 修改键盘的高度
	 *
	 * @param height
	 */
	public void setKeyBoardHeight(float height) {
		// Replaces the layout params entirely, and the height is truncated to an int.
		layoutKeyboard.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,(int)height));
	}


	/**
	 * Runs after every change to the formula field, whether from keys or from setText.
	 */
	private final TextWatcher mFormulaTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable e) {
			if (mFormulaEditText != null) {
				// The listener is removed during setText so the reformatting edit does not trigger
				// this watcher again.
				mFormulaEditText.removeTextChangedListener(this);
				mFormulaEditText.setText(StringUtils.getCommaString(e.toString()));
				mFormulaEditText.addTextChangedListener(this);
			}

			// Records whether this change happened while a result was shown, then returns to
			// INPUT. In that case no live evaluation runs.
			isEvaluateEnd = mCurrentState == Constant.CalculatorState.RESULT;
			setState(Constant.CalculatorState.INPUT);
			if (!isEvaluateEnd) {
				mEvaluator.evaluate(e.toString(), CalculatorKeyBoard.this);
			}
			// The equal key reads eq when any of the four operators is present, and ok otherwise.
			if (isEqualOk) {
				String formulaTxt = getFormulaText();
				if (formulaTxt.contains(getContext().getString(R.string.op_add)) || formulaTxt.contains(getContext().getString(R.string.op_sub))
						|| formulaTxt.contains(getContext().getString(R.string.op_mul)) || formulaTxt.contains(getContext().getString(R.string.op_div))) {
					btnEqual.setText(R.string.eq);
				} else {
					btnEqual.setText(R.string.ok);
				}
			}

		}
	};

	/**
	 * Builds the field's Editable for each new text. The isEdited flag is true only in INPUT or
	 * ERROR state.
	 */
	private final Editable.Factory mFormulaEditableFactory = new Editable.Factory() {
		@Override
		public Editable newEditable(CharSequence source) {
			boolean isEdited = (mCurrentState == Constant.CalculatorState.INPUT || mCurrentState == Constant.CalculatorState.ERROR);
			return new CalculatorExpressionBuilder(source, mTokenizer, isEdited);
		}
	};

	/**
	 * Never returns null, so callers can take length and substrings directly.
	 */
	private String getFormulaText() {
		if (mFormulaEditText.getText() != null) {
			return mFormulaEditText.getText().toString();
		} else {
			return "";
		}
	}

}
