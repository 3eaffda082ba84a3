package com.cisco.smx.reporting.monitor.shared.data.firewall;

import com.cisco.smx.reporting.monitor.shared.data.HPMValueObjectKeys;

import java.io.Serializable;

/**
 * One device health rule: its name, the value it is judged on and the value object it belongs to.
 * Nothing evaluates these rules.
 */
public class FWRuleBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ruleName;
	/**
	 * Any type can be set, and serializing the bean requires the value to be Serializable.
	 */
	private Object ruleValue;
	private HPMValueObjectKeys voKey;

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public void setRuleValue(Object ruleValue) {
		this.ruleValue = ruleValue;
	}

	public void setVoKey(HPMValueObjectKeys voKey) {
		this.voKey = voKey;
	}
}
