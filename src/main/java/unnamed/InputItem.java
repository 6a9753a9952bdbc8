/*
 * Plain data holder for an input item: setting key, template name, choice type, default index and
 * a vector of values.
 */
package unnamed;

import java.util.Vector;

public final class InputItem extends FormItem {

	String settingKey;
	String templateName;
	int choiceType;
	int defaultIndex;
	Vector values = new Vector();

}
