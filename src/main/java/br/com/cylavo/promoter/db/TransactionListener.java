package br.com.cylavo.promoter.db;

import android.database.sqlite.SQLiteTransactionListener;
import android.os.SystemClock;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Classe que interceptará as transações do banco de dados, travando um write lock no início
 * e liberando-o no commit ou rollback, para que as transações executem uma de cada vez
 */
public class TransactionListener implements SQLiteTransactionListener {
    public final static String TAG = TransactionListener.class.getName();
    private final static TransactionListener instance = new TransactionListener();
    public final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    public final Lock w = rwl.writeLock();

    public static TransactionListener getInstance() {
        PromoterLog.log(Main.getAppContext(), "TransactionListener", "getInstance iniciado", false);
        // Blocks the caller, checking every 100 ms, until no transaction holds the write lock.
        // Then it returns the single shared instance.
        while (instance.rwl.isWriteLocked()) {
            //antes de retornar a instância, verifica se o banco não está em uso
            SystemClock.sleep(100);
        }
        PromoterLog.log(Main.getAppContext(), "TransactionListener", "getInstance finalizado", false);
        return instance;
    }

    public TransactionListener() {

    }

    @Override
    public void onBegin() {
        PromoterLog.log(Main.getAppContext(), getClass().getName(), "onBegin" , false);
        // Uses the shared instance's lock, so transactions using this listener run one at a time.
        // The lock stays held until onCommit or onRollback.
        instance.w.lock();
    }

    @Override
    public void onCommit() {
        PromoterLog.log(Main.getAppContext(), getClass().getName(), "onCommit" , false);
        // Must run on the thread that called onBegin, because a ReentrantReadWriteLock write lock
        // can only be released by the thread that owns it.
        instance.w.unlock();
    }

    @Override
    public void onRollback() {
        PromoterLog.log(Main.getAppContext(), getClass().getName(), "onRollback" , false);
        instance.w.unlock();
    }
}
