#!/bin/bash
# Creates (drops first) every database that the code names, with db/schema.sql, and loads the
# sample rows: the DBPedia2015-10 set into the dbpedia databases (dbpedia2015-10 is DbUtils'
# default), the LinkedMDB set into the linkedmdb ones; kegg and aminer get the schema only.
# Needs a MariaDB on 127.0.0.1:3306 that accepts root without password (.ci/run starts one
# with --skip-grant-tables). Run from anywhere: bash db/setup.sh
set -e
cd "$(dirname "$0")/.."
MYSQL="mysql -h127.0.0.1 -uroot --default-character-set=utf8mb4 --local-infile=1"

load_set() { # database, data folder, sample rows file
  $MYSQL "$1" < "$3"
  $MYSQL "$1" -e "LOAD DATA LOCAL INFILE '$2/graph.txt' INTO TABLE \`graph\` FIELDS TERMINATED BY ' ' (\`source_id\`,\`target_id\`,\`edge_cate_id\`);
LOAD DATA LOCAL INFILE '$2/typeInfos.txt' INTO TABLE \`instance_type_ids\` FIELDS TERMINATED BY ' ' (\`instance\`,\`class\`);"
}

for db in dbpedia2015-10 associationsearch_iswc2016_extended_dbpedia associate_dbpedia dbpedia2016-10 \
          linkedmdb associationsearch_iswc2016_extended_linkedmdb \
          kegg associationsearch_iswc2016_extended_kegg aminer associationsearch_iswc2016_extended_aminer; do
  $MYSQL -e "DROP DATABASE IF EXISTS \`$db\`; CREATE DATABASE \`$db\` CHARACTER SET utf8mb4 COLLATE utf8mb4_bin;"
  $MYSQL "$db" < db/schema.sql
  case "$db" in
    *dbpedia*) load_set "$db" DBPedia2015-10 db/sample_dbpedia.sql ;;
    *linkedmdb*) load_set "$db" LinkedMDB db/sample_linkedmdb.sql ;;
  esac
done
# Oracle tables (oracle_mapping_arrays, oracle_index) of each sample set's oracle/ folder, as
# test/OraclePersistenceTest writes them, and sample distance_record rows: no build needed.
for db in dbpedia2015-10 associationsearch_iswc2016_extended_dbpedia associate_dbpedia dbpedia2016-10; do
  $MYSQL "$db" < db/oracle_dbpedia.sql
done
for db in linkedmdb associationsearch_iswc2016_extended_linkedmdb; do
  $MYSQL "$db" < db/oracle_linkedmdb.sql
done
echo "databases ready"
$MYSQL < db/exper.sql # experiment rows
$MYSQL < db/qrel.sql # query relaxation rows
$MYSQL < db/mining.sql # pattern mining rows
