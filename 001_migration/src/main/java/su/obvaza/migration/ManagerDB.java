package su.obvaza.migration;

import java.sql.Connection;

/**
 * Creates and drops databases over a connection the caller passes in. getDbNamePrefix keeps
 * database names from different implementations apart.
 */
public interface ManagerDB {

    void init();

    /**
     * Создание БД
     * @param masterDBName - исходное (текущее) наименование лог базы
     * @param cn - соединение БД
     * @param dbName - наименование БД, которую необходимо создать
     */
    void createDB(String masterDBName, Connection cn, String dbName);

    /**
     * Удаление БД
     * @param masterDBName - исходное (текущее) наименование лог базы
     * @param cn - соединение БД
     * @param dbName - наименование БД, которую необходимо удалить
     */
    void dropDB(String masterDBName, Connection cn, String dbName);

    /**
     * Получение уникального префикса класса для формирования уникального наименования БД
     */
    String getDbNamePrefix();
}
