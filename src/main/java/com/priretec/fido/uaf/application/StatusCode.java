/*
 * Maps numeric status codes to message strings: getStatusMessage switches on the code and takes
 * each text from one of two static decode helpers, each case passing its own literal. The public
 * int constants name the accepted codes, with OK at 0 and the rest between 1200 and 1500. OK has
 * no case of its own, so it shares the default branch with every unlisted number.
 */
package com.priretec.fido.uaf.application;

import com.dalleria.wellavik.onepass.sdk.OPClientListActivity;
import com.dalleria.wellavik.onepass.sdk.structs.AuthenticatorGroup;

public class StatusCode {

  public static final int OK = 0;
  public static final int SUCCESS = 1200;
  public static final int E1202 = 1202;
  public static final int E1408 = 1408;
  public static final int E1480 = 1480;
  public static final int E1500 = 1500;
  public static final int E1400 = 1400;
  public static final int E1401 = 1401;
  public static final int E1403 = 1403;
  public static final int E1404 = 1404;
  public static final int E1490 = 1490;
  public static final int E1491 = 1491;
  public static final int E1492 = 1492;
  public static final int E1493 = 1493;
  public static final int E1494 = 1494;
  public static final int E1495 = 1495;
  public static final int E1496 = 1496;
  public static final int E1497 = 1497;
  public static final int E1498 = 1498;
  public static final int E1481 = 1481;

  /**
   * Returns the message for one code. Every constant except OK has a case, and any other value, OK
   * or an unknown number alike, takes the default branch. The initial value of szMiniCode is never
   * returned, because every branch, default included, assigns it before breaking.
   */
  public static String getStatusMessage(int nStatusCode) {
    String szMiniCode = "";
    switch (nStatusCode) {
      case SUCCESS: {
        szMiniCode = OPClientListActivity.decode("");
        break;
      }
      case E1202: {
        szMiniCode = AuthenticatorGroup.decode("");
        break;
      }
      case E1408:
        szMiniCode = OPClientListActivity.decode("");
        break;
      case E1480: {
        szMiniCode = AuthenticatorGroup.decode("");
        break;
      }
      case E1500: {
        szMiniCode = AuthenticatorGroup.decode("");
        break;
      }
      case E1400: {
        szMiniCode = OPClientListActivity.decode("");
        break;
      }
      case E1401: {
        szMiniCode = AuthenticatorGroup.decode("");
        break;
      }
      case E1403: {
        szMiniCode = OPClientListActivity.decode("");
        break;
      }
      case E1404: {
        szMiniCode = AuthenticatorGroup.decode("");
        break;
      }
      case E1491: {
        szMiniCode = AuthenticatorGroup.decode("");
        break;
      }
      case E1490: {
        szMiniCode = OPClientListActivity.decode("");
        break;
      }
      case E1492: {
        szMiniCode = OPClientListActivity.decode("");
        break;
      }
      case E1493: {
        szMiniCode = AuthenticatorGroup.decode("");
        break;
      }
      case E1494: {
        szMiniCode = OPClientListActivity.decode("");
        break;
      }
      case E1495: {
        szMiniCode = AuthenticatorGroup.decode("");
        break;
      }
      case E1496: {
        szMiniCode = OPClientListActivity.decode("");
        break;
      }
      case E1497: {
        szMiniCode = AuthenticatorGroup.decode("");
        break;
      }
      case E1498: {
        szMiniCode = OPClientListActivity.decode("");
        break;
      }
      default: {
        szMiniCode = OPClientListActivity.decode("");
        break;
      }
    }
    return szMiniCode;

  }
}
