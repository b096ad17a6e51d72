package tr.com.cs.signer.util;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import tr.com.cs.signer.C_TabPrintible;
import tr.com.cs.signer.swing.C_LogPanel;

/**
 * Log sınıfı. Java logger tabanlıdır <br>
 */
public class C_Logger extends C_TabPrintible {

  public static enum type {

    ERROR, INFO, DEBUG
  }
  private static Logger logger = Logger.getLogger("tr.com.cs.signer");
  private static SimpleDateFormat ISO8601DateFormatter = null;
  public static int downloadCertNo = 0;
  private static C_LogPanel logPanel = null;

  public static type mode = type.INFO;
  private static boolean showDialog = false;

  static {
    if (Boolean.getBoolean("cs.signer.debug")) {
      mode = type.DEBUG;
    }
  }

  /**
   * Verilen metot için dosya ismi ve satır numarasını verir
   *
   * @return Dosya ismi ve satır numarasını dönen string
   */
  private static String codeLocation() {
    Exception ex = new Exception();
    StackTraceElement ste = ex.getStackTrace()[3];
    return String.format("%s:%d", ste.getFileName(), ste.getLineNumber());
  }

  /**
   * Uygulama içinde debug aşamasında loglama yapmak için
   *
   * @param s DEBUG logu olarak bİr stringi alıyor
   */
  public static void debug(Object s) {
    String message = formatMessage(s);
    logger.fine(message);
    if (logPanel != null) {
      logPanel.addLog(message + "\n", type.DEBUG);
    }
  }

  /**
   * Kontrol yapıyor. Boolean expr false ise Exception fırlatıyor.
   * 
   * @throws Exception 
   */
  public static void doAssert(boolean expr) throws Exception {
    if (expr == false) {
      throw new Exception("HATA!... Logu Kontrol Ediniz.");
    }
  }

  /**
   * Kontrol yapıyor. Boolean expr false ise verilen mesajla Exception fırlatıyor.
   *
   * @throws Exception 
   */
  public static void doAssert(boolean expr, String message) throws Exception {
    if (expr == false) {
      throw new Exception(message);
    }
  }

  /**
   * Severe logu olarak loglama yapıyor.
   *
   * @param s loglanacak stringi alıyor
   */
  public static void error(Object s) {
    String message = formatMessage(s);
    logger.severe(message);
    if (logPanel != null) {
      logPanel.addLog(message + "\n", type.ERROR);
    }
  }

  /**
   * Severe logu olarak loglama yapıyor. Stringe ek olarak bir throwable'da
   * alıyor.
   *
   * @param s loglanacak mesajı alıyor
   * @param t Throwable(Exception veya Error) tipinde bir nesneyi alıyor
   */
  public static void error(Object s, Throwable t) {
    String message = formatMessage(s);
    if (logPanel != null) {
      logPanel.addLog(message + "\n", type.ERROR);
    }
    showWarning(s.toString());
    logger.log(Level.SEVERE, message, t);
    showWarning(message);
    if (logPanel != null) {
      logPanel.addLog(message + "\n", type.ERROR);
    }


  }

  /**
   * Severe logunu basar. Burda standart bir mesajı stringe ek olarak oluşan
   * hatayı da belirtiyor
   *
   * @param e Throwable (Exception veya Error) tipinde bir nesne alıyor
   */
  public static void error(Throwable e) {
    String message = formatMessage("GENEL HATA : " + getMessage(e));
    logger.log(Level.SEVERE, "Genel hata", e);
    showWarning(message);
    if (logPanel != null) {
      logPanel.addLog(message + "\n", type.ERROR);
    }
  }

  /**
   * Bir log mesajı için bir takım formatlamalar yapıyor. Başına dosya ismini,
   * satır numarasını koyuyor, ardından girinti boşluğunu ekliyor.
   *
   * @param what Bir Object nesnesine gelen mesaj
   * @return Formata sokulan mesaj
   */
  private static String formatMessage(Object what) {
    return String.format("%-30.30s | %s%s", codeLocation(), getTabSpace(), what.toString());
  }

  public static C_LogPanel getLogPanel() {
    return logPanel;
  }

  public static void setLogPanel(C_LogPanel pLogPanel) {
    logPanel = pLogPanel;
  }

  public static String getMessage(Throwable e) {
    String message = e.getMessage();
    Throwable cause = e.getCause();
    if (cause != null) {
      if (cause.getMessage() != null) {
        message += (" - " + cause.getMessage());
      }
    } else {
      message += (" - " + e.toString());
    }
    return message;
  }

  /**
   * Bilgilendirme logları için
   *
   * @param s Bir Object nesnesini alıyor.
   */
  public static void info(Object s) {
    if (mode == type.INFO || mode == type.DEBUG) {
      String message = formatMessage(s);
      logger.info(message);
      if (logPanel != null) {
        logPanel.addLog(message + "\n", type.INFO);
      }
    }
  }

  /**
   * @return the showDialog
   */
  public static boolean isShowDialog() {
    return C_Logger.showDialog;
  }

  /**
   * @param showDialog the showDialog to set
   */
  public static void setShowDialog(boolean showDialog) {
    C_Logger.showDialog = showDialog;
  }

  public static int showConfirm(String msg, int options) {
    if (GraphicsEnvironment.isHeadless() == false && isShowDialog()) {
      return JOptionPane.showConfirmDialog(null, msg, "Onay", options, JOptionPane.PLAIN_MESSAGE);
    } else {
      return JOptionPane.OK_OPTION;
    }
  }

  public static void showInfo(String msg) {
    if (GraphicsEnvironment.isHeadless() == false && isShowDialog()) {
      JOptionPane.showConfirmDialog(null, msg, "Onay", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);

    }
  }

  public static void showLogPanel(JDialog owner, String title) {
    JDialog dialog = new JDialog(owner, title, true);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dialog.setContentPane(logPanel);
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    dialog.setSize(screenSize.width / 2, screenSize.height / 2);
    C_Util.placeToCenter(dialog);
    dialog.setVisible(true);
  }

  /**
   * Ortam headless değilse ve diyalog gösterimi açıksa uyarı penceresi gösterir.
   *
   * @param msg Ekrana basılacak mesaj parametre olarak bir string alıyor
   */
  public static void showWarning(String msg) {
    if (GraphicsEnvironment.isHeadless() == false && isShowDialog()) {
      JOptionPane.showConfirmDialog(null, msg, "Uyarı", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
    }
  }

  private static String timestamp() {
    if (ISO8601DateFormatter == null) {
      ISO8601DateFormatter = new SimpleDateFormat("HH:mm:ss.SSSXXX");
      ISO8601DateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    return ISO8601DateFormatter.format(new Date(Calendar.getInstance().getTime().getTime()));
  }

  public static void warn(Object s) {
    String message = formatMessage(s);
    logger.warning(message);
    if (logPanel != null) {
      logPanel.addLog(message + "\n", type.ERROR);
    }
  }


}
