/*
 * Builds the state, message and result model returned to page scripts and serializes it with
 * GsonUtil. The create methods replace the model; the setters fill it in, first creating a failure
 * model when none exists, and each returns this for chaining.
 */
package com.sytelix.smms.jsbridge;

import com.sytelix.smms.constant.Constant;
import com.sytelix.smms.jsbridge.model.JSResultModel;
import com.sytelix.smms.utils.GsonUtil;
import com.sytelix.smms.utils.LogUtil;

public class JSResultUtil {
	private JSResultModel mModel;

	/**
	 * Uses the same no-error message as the success model; only the state differs.
	 */
	public JSResultUtil createErrorNormalModel() {
		mModel = new JSResultModel();
		mModel.setState(Constant.JS_STATE_FAILURE);
		mModel.setMsg(Constant.JS_MSG_NO_ERROR);
		return this;
	}

	public JSResultUtil createSuccessNormalModel() {
		mModel = new JSResultModel();
		mModel.setState(Constant.JS_STATE_SUCCESS);
		mModel.setMsg(Constant.JS_MSG_NO_ERROR);
		return this;
	}

	private void createModelForError() {
		mModel = new JSResultModel();
		mModel.setState(Constant.JS_STATE_FAILURE);
		mModel.setMsg(Constant.JS_RESULT_MODEL_ERROR);
	}

	public String model2JsonStr() {
		String str = "";
		try {
			str = GsonUtil.toJson(mModel);
		} catch (Exception e) {
			LogUtil.e("model2JsonStr", e);
			// When serialization fails, a failure model with JS_RESULT_MODEL_ERROR as its message
			// is serialized instead, dropping any result.
			createModelForError();
			str = GsonUtil.toJson(mModel);
		}
		return str;
	}

	public JSResultUtil setState(int state) {
		if (mModel != null) {
			mModel.setState(state);
		} else {
			createErrorNormalModel();
			mModel.setState(state);
		}
		return this;
	}
	
	public JSResultUtil setResult(String jsonResult) {
		if (mModel != null) {
			mModel.setResult(jsonResult);
		} else {
			createErrorNormalModel();
			mModel.setResult(jsonResult);
		}
		return this;
	}
	
	public JSResultUtil setMsg(int msg) {
		if (mModel != null) {
			mModel.setMsg(msg);
		} else {
			createErrorNormalModel();
			mModel.setMsg(msg);
		}
		return this;
	}
	
	/**
	 * Passing -1 for state or msg, or null for result, leaves that field at the model's default.
	 */
	public JSResultUtil createCusModel(int state, String result, int msg) {
		mModel = new JSResultModel();
		if (state != -1) {
			mModel.setState(state);
		}
		if (result != null) {
			mModel.setResult(result);
		}
		if (msg != -1) {
			mModel.setMsg(msg);
		}
		return this;
	}
}
