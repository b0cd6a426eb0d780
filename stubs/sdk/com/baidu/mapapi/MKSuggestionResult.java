// Plain stand-in for the outside map SDK's MKSuggestionResult (not the SDK itself): only a callback type here, never answered.
package com.baidu.mapapi;

public class MKSuggestionResult {
}
