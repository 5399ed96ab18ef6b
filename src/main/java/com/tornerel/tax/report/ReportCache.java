package com.tornerel.tax.report;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.http2.RequestSender;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.support.ConfigReader;
import com.tornerel.tax.support.FileUtil;
import com.tornerel.tax.support.ViewUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportCache {

  public static volatile ReportCache instance;

  public Context context;

  public final String cacheDirName;

  public File cacheDir;
  public final String fileNamePrefix;

  public ExecutorService executor;
  public ScheduledExecutorService retryExecutor;
  public long lastRunTime;

  public boolean running;

  public ReportCache(Context context) {
    StringFogHolder.decrypt(new byte[]{}, new byte[]{});
    cacheDirName = StringFogHolder.decrypt(new byte[]{}, new byte[]{});
    fileNamePrefix = StringFogHolder.decrypt(new byte[]{}, new byte[]{});
    this.context = context;
    String cacheDirPath = getCacheDirPath();
    cacheDir = new File(cacheDirPath);
    if (!cacheDir.exists()) cacheDir.mkdirs();

    this.executor = Executors.newCachedThreadPool();

  }

  public static ReportCache getInstance(Context context) {
    if (instance == null) {
      synchronized (ReportCache.class) {
        if (instance == null) {
          instance = new ReportCache(context);
        }
      }
    }
    return instance;
  }

  public final String getCacheDirPath() {
    StringBuilder sb = new StringBuilder();
    sb.append(context.getFilesDir().getAbsolutePath());
    sb.append(File.separator);
    sb.append(cacheDirName);
    return sb.toString();
  }

  public void save(final String content) {
    if (TextUtils.isEmpty(content)) return;

    this.executor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          String fileName = buildFileName(ReportCache.this, content);
          LogUtil.iv(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}),
              StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + fileName);
          FileUtil.writeFile(content, cacheDir, fileName, false);
        } catch (Exception | Error e) {
          e.printStackTrace();
        }
      }
    });

  }

  public static String buildFileName(ReportCache cache, String content) {
    StringBuilder sb = new StringBuilder();
    sb.append(cache.fileNamePrefix).append(content.hashCode());
    sb.append(StringFogHolder.stringFog.decrypt(new byte[]{-57}, new byte[]{-104, 121})).append(System.currentTimeMillis());
    return sb.toString();
  }

  public List<CachedReport> loadReports() {
    File[] files = cacheDir.listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        return name.startsWith(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{-83, 40}));
      }
    });

    List<CachedReport> list = new ArrayList<>();

    for (File f : files) {
      String content = ViewUtils.readFileToString(f.getAbsolutePath());
      if (TextUtils.isEmpty(content)) continue;
      CachedReport report = new CachedReport();
      report.fileName = f.getName();
      report.content = content;
      list.add(report);
    }

    return list;

  }

  public static class CachedReport {

    public String fileName;
    public String content;
  }

  public void scheduleRetry() {
    if (running || System.currentTimeMillis() - lastRunTime < 15*1000) return;
    if (retryExecutor == null) {
      retryExecutor = Executors.newSingleThreadScheduledExecutor();
    } else return;

    retryExecutor.schedule(new RetryTask(context), 1, TimeUnit.SECONDS);

  }

  public class RetryTask implements Runnable {

    public WeakReference<Context> contextRef;

    public RetryTask(Context ctx) {
      contextRef = new WeakReference<>(ctx);
    }
    @Override
    public void run() {

      if (running) return;
      lastRunTime = System.currentTimeMillis();
      try {
        if (contextRef == null) return;
        final Context context = contextRef.get();
        if (null == context) {
          return;
        }

        running = true;
        if (!ConfigReader.isNetworkConnected(context)) {
          LogUtil.iv(StringFogHolder.decrypt(new byte[]{}, new byte[]{}),
              StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
          return;
        }
        List<CachedReport> reports = getInstance(context).loadReports();

        if (reports.isEmpty()) {
          LogUtil.iv(StringFogHolder.decrypt(new byte[]{}, new byte[]{}),
              StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
          return;
        }

        for (final CachedReport report : reports) {
          if (report == null || TextUtils.isEmpty(report.content) || TextUtils.isEmpty(report.fileName)) continue;
          LogUtil.iv(StringFogHolder.decrypt(new byte[]{}, new byte[]{}),
              report.content + StringFogHolder.decrypt(new byte[]{}, new byte[]{}) + report.fileName);
          JSONObject object;
          try {
            object = new JSONObject(report.content);
          } catch (JSONException e) {
            executor.execute(new RemoveReportTask(ReportCache.this, report));
            continue;
          }
          final String url = object.optString(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
          final String type = object.optString(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
          final long requestTime = object.optLong(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
          final String eventName = object.optString(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
          object.remove(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
          object.remove(StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
          if (StringFogHolder.decrypt(new byte[]{}, new byte[]{}).equals(type)) {
            RequestSender.send(url, 2, null, new RequestSender.RequestCallback() {
              @Override
              public void onResult(final int respCode, String errMsg, String content) {
                LogUtil.iv(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}),
                    StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + respCode
                    + StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + errMsg
                    + StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + report.content);

                // a successful response removes the cached report
                if (respCode >= 200 && respCode < 400) {
                  ReportCache cache = getInstance(context);
                  cache.executor.execute(new RemoveReportTask(cache, report));
                }

                new AdEventReporter().reportLoad(url, respCode, errMsg, content, requestTime, eventName);
              }
            });

          } else if (StringFogHolder.decrypt(new byte[]{}, new byte[]{}).equals(type)) {
            RequestSender.sendWithBody(url, 2, null, object.toString(), new RequestSender.RequestCallback() {
              @Override
              public void onResult(int respCode, String errMsg, String content) {
                LogUtil.iv(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}),
                    StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + respCode
                    + StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + errMsg
                    + StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + report.content);

                if (respCode >= 200 && respCode < 400) {
                  ReportCache cache = getInstance(context);
                  cache.executor.execute(new RemoveReportTask(cache, report));
                }
              }
            });
          }



        }
      } catch (Exception | Error e) {
        e.printStackTrace();
      } finally {
        running = false;
        retryExecutor.shutdown();
        retryExecutor = null;
      }

    }

  }
}
