/*
 * Eagerly created singleton holding two PIN-rule flags. Both flags start false and change only
 * through the setters on the shared instance, with no synchronization.
 */
package com.dalleria.oms;

/** PIN rules chosen by the embedding app: whether repeated or consecutive digits are allowed. */
public class OMSPinDesign {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final OMSPinDesign instance = new OMSPinDesign();
    private boolean useSamePin;
    private boolean useConsecutivePin;

    public static OMSPinDesign getInstance() {
        return instance;
    }

    public void setUseSamePin(boolean useSamePin) {
        this.useSamePin = useSamePin;
    }

    public boolean isUseSamePin() {
        return useSamePin;
    }

    public void setUseConsecutivePin(boolean useConsecutivePin) {
        this.useConsecutivePin = useConsecutivePin;
    }

    public boolean isUseConsecutivePin() {
        return useConsecutivePin;
    }
}
