package com.norlavex.socialization.components;

public class AGSGlobal {

    /**
     * Result codes handed to OnAGSDataSubmitCallback as ordinals.
     */
    public enum AGSOperationCode {
        SubmitSuccess, SubmitFailed, SubmitCancel, SubmitAgain
    }
}
